/*
 * Receives the server-verified account, or the failure code and message.
 */
package mobi.zendanix.integrate.game;

public interface LoginListener {
    void onLoginSuccess(String account);

    void onLoginFailed(int code, String msg);
}
