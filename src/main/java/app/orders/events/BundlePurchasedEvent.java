/*
 * Carries the PurchaseStatus of a bundle purchase to whoever receives the event.
 */
package app.orders.events;

import app.orders.model.purchase.PurchaseStatus;

/** A bundle was bought. */
public final class BundlePurchasedEvent {
    public final PurchaseStatus status;

    public BundlePurchasedEvent(PurchaseStatus status) {
        this.status = status;
    }
}
