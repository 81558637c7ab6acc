/*
 * Payment request from the game; pay sends appId, coinName and totalFee to the server to create
 * the order.
 */
package mobi.zendanix.integrate.game;

public class PayInfo {
    private String appId;
    private String coinName;
    /**
     * Defaults to 0 until set, just as appId defaults to null.
     */
    private int totalFee;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }
}
