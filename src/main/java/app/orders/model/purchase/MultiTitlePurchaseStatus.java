package app.orders.model.purchase;

/** The status of a bundle bought for a main title and its issue. */
public class MultiTitlePurchaseStatus extends PurchaseStatus {
}
