// Stand-in for the integration server (login verification and orders), on 127.0.0.1 at the port of
// src/main/assets/zendanix_config.json; the tests and the example start it in-process.
package mobi.zendanix.integrate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mobi.zendanix.integrate.util.StringUtils;

import org.json.JSONObject;

public class IntegrationServer {

    public static void start() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/zendanix_config.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(config.getString("serverUrl")).getPort()), 0);
        server.createContext("/login/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                if (StringUtils.isEmpty(form.get("uid")) || StringUtils.isEmpty(form.get("token"))) {
                    answer(exchange, Map.<String, Object>of("code", 1, "msg", "uid或token为空"));
                } else {
                    answer(exchange, Map.<String, Object>of("code", 0, "account", form.get("channel") + "_" + form.get("uid")));
                }
            }
        });
        server.createContext("/order/create", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                if (StringUtils.isEmpty(form.get("account")) || !String.valueOf(form.get("totalFee")).matches("\\d*[1-9]\\d*")) {
                    answer(exchange, Map.<String, Object>of("code", 1, "msg", "账号为空或金额有误"));
                } else {
                    answer(exchange, Map.<String, Object>of("code", 0, "orderId", UUID.randomUUID().toString().replace("-", "")));
                }
            }
        });
        server.start();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
