/*
 * Base class for one sign-in and billing channel. Subclasses supply the channel's init, payment,
 * logout, exit and role reporting. This class loads the server settings, holds the game's
 * listeners and talks to the integration server. applicationInit must run first, because both
 * server calls post to serverUrl plus a path; without it the URL becomes "null/login/verify",
 * which URL rejects, and the callback sees code -1. verifyLogin stores the confirmed account and
 * pay sends it when creating an order. Each request runs on its own background thread, and its
 * answer is handled on the UI thread.
 */
package mobi.zendanix.integrate.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import mobi.zendanix.integrate.data.OrderInfo;

import org.json.JSONObject;

public abstract class DefaultGameMethod {
    /**
     * Never assigned in this class; the tests reset it to null between cases.
     */
    protected static DefaultGameMethod instance;
    /**
     * Starts as an empty object, so it is not null when config loading fails.
     */
    protected JSONObject channelParams = new JSONObject();
    protected InitListener initListener;
    protected LoginListener loginListener;
    protected LogoutListener logoutListener;
    protected ExitListener exitListener;
    protected PayListener payListener;
    /**
     * Stays null until applicationInit reads it.
     */
    private String serverUrl;
    private String loginAccount;

    protected DefaultGameMethod() {
    }

    public abstract String getChannelLabel();

    public abstract String getVersion();

    protected abstract void init(Activity context);

    protected abstract void channelPay(Activity context, PayInfo info, OrderInfo orderInfo);

    public abstract void logout(Activity context);

    public abstract void exit(Activity context);

    public abstract void saveRoleInfo(Activity context, RoleInfo info);

    /**
     * 读取 assets/zendanix_config.json 中的服务器地址与渠道参数
     */
    public void applicationInit(Context context) {
        try {
            // Any failure, such as a missing file or key, is only printed. serverUrl is assigned
            // before channelParams is read, so a config without channelParams still sets the URL.
            JSONObject config = new JSONObject(read(context.getAssets().open("zendanix_config.json")));
            serverUrl = config.getString("serverUrl");
            channelParams = config.getJSONObject("channelParams");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Activity context, InitListener listener) {
        // The listener is stored before the channel init runs, so a subclass that answers
        // synchronously already finds it.
        initListener = listener;
        init(context);
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public void setExitListener(ExitListener listener) {
        exitListener = listener;
    }

    public void setPayListener(PayListener listener) {
        payListener = listener;
    }

    // 渠道sdk自带悬浮按钮，以下生命周期默认无需处理
    public void onCreate(Activity context) {
    }

    public void onDestroy(Activity context) {
    }

    public void onResume(Activity context) {
    }

    public void onRestart(Activity context) {
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
    }

    public void showFloatButton(Activity context, boolean isShow) {
    }

    public void login(Activity context) {
    }

    protected void debug(String msg) {
        Log.d(getChannelLabel(), msg);
    }

    protected void initChannel(Context context, String appId) {
        debug("initChannel " + getChannelLabel() + " appId=" + appId);
    }

    /**
     * 服务器验证渠道登录
     */
    protected void verifyLogin(Activity context, String appId, String uid, String token, String ext) {
        // The form carries appId, channel, uid, token and ext. setLoginListener must have been
        // called beforehand, because the answer uses loginListener without a null check.
        post(context, "/login/verify", new Uri.Builder()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("channel", getChannelLabel())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("token", token)
                .appendQueryParameter("ext", ext), new ServerCallback() {
            @Override
            public void onAnswer(int code, JSONObject answer) {
                if (code == 0) {
                    loginAccount = answer.optString("account");
                    loginListener.onLoginSuccess(loginAccount);
                } else {
                    // Every non-zero code lands here, including -1 from a network failure,
                    // together with the server's msg or the network-error text.
                    loginListener.onLoginFailed(code, answer.optString("msg"));
                }
            }
        });
    }

    /**
     * 服务器下单，成功后调用渠道支付
     */
    public void pay(final Activity context, final PayInfo info) {
        // The amount goes as decimal text, so totalFee 6 becomes totalFee=6. account is whatever
        // the last verified login stored.
        post(context, "/order/create", new Uri.Builder()
                .appendQueryParameter("appId", info.getAppId())
                .appendQueryParameter("channel", getChannelLabel())
                .appendQueryParameter("account", loginAccount)
                .appendQueryParameter("coinName", info.getCoinName())
                .appendQueryParameter("totalFee", String.valueOf(info.getTotalFee())), new ServerCallback() {
            @Override
            public void onAnswer(int code, JSONObject answer) {
                if (code == 0) {
                    // channelPay runs on the UI thread with the server's order id, or with an
                    // empty id if the answer has none.
                    channelPay(context, info, new OrderInfo(answer.optString("orderId")));
                } else {
                    // A refused order only shows the message; no listener is told.
                    Toast.makeText(context, answer.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    private interface ServerCallback {
        void onAnswer(int code, JSONObject answer);
    }

    /**
     * 后台线程提交表单，在UI线程处理服务器应答
     */
    private void post(final Activity context, final String path, final Uri.Builder form, final ServerCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    // The body is the builder's encoded query, such as appId=a&channel=b, sent as
                    // UTF-8 bytes.
                    out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
                    out.close();
                    // A status of 400 or above makes getInputStream throw, so it is handled like a
                    // network failure.
                    answer = new JSONObject(read(conn.getInputStream()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // This fallback answer has no code field, so the callback receives -1.
                    answer = new JSONObject(Collections.singletonMap("msg", "网络错误"));
                }
                final JSONObject result = answer;
                // Callbacks are posted to the UI thread because they show toasts and call the
                // game's listeners.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAnswer(result.optInt("code", -1), result);
                    }
                });
            }
        }.start();
    }

    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream at once. An empty stream
            // throws NoSuchElementException, and try-with-resources closes the stream.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
