/*
 * Told whether the player confirmed leaving or cancelled the exit prompt.
 */
package mobi.zendanix.integrate.game;

public interface ExitListener {
    void onExit(int code, String msg);

    void onCancel(int code, String msg);
}
