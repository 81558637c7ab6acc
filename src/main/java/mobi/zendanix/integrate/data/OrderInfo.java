/*
 * Holds the order id the server returns when pay creates an order.
 */
package mobi.zendanix.integrate.data;

public class OrderInfo {
    private String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
