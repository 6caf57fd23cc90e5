/*
 * Holds the reply to a bundle purchase; its two subclasses add no fields and only tell a
 * single-title purchase from a multi-title one.
 */
package app.orders.model.purchase;

/** The server's reply to a bundle purchase: its status text ("OK: ..." when bought) and its prices. */
public abstract class PurchaseStatus {
    public String status = "";
    public double fullPrice;
    public double discount;
    public double adjustedPrice;
    public double price;

    public String getStatus() {
        return status;
    }
}
