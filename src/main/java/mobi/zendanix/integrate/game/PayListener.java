/*
 * Called only when a payment succeeds; failed payments show a toast instead.
 */
package mobi.zendanix.integrate.game;

public interface PayListener {
    void onPaySuccess();
}
