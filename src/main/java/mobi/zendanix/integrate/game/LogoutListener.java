/*
 * Called once the channel logout has completed.
 */
package mobi.zendanix.integrate.game;

public interface LogoutListener {
    void onLogoutSuccess();
}
