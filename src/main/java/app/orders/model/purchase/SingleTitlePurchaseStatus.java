package app.orders.model.purchase;

/** The status of a bundle bought on its own. */
public class SingleTitlePurchaseStatus extends PurchaseStatus {
}
