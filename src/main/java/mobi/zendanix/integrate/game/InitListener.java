/*
 * Called when channel init succeeds; a failed init never calls it.
 */
package mobi.zendanix.integrate.game;

public interface InitListener {
    void onInitSuccess();
}
