/*
 * Callback for android.sax element text. Each instance belongs to one element, and its index picks
 * which field of the shared PurchaseStatus it writes when that element's text ends.
 */
package unnamed;

import android.sax.EndTextElementListener;

import app.orders.model.purchase.PurchaseStatus;

/**
 * Writes one field of a purchase status from its element's text: 0 the status, 1 the full price,
 * 2 the discount, 3 the adjusted price, 4 the price. A price that is not a number reads as 0.
 */
public final class PurchaseStatusFieldListener implements EndTextElementListener {
    public final int index;
    public final PurchaseStatus status;

    public PurchaseStatusFieldListener(int index, PurchaseStatus status) {
        this.index = index;
        this.status = status;
    }

    @Override
    public void end(String text) {
        if (index == 0) {
            status.status = text;
            return;
        }
        // Whitespace is trimmed before parsing, so " 4.99 " reads as 4.99, while "" or "free"
        // reads as 0.
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (index == 1) {
            status.fullPrice = value;
        } else if (index == 2) {
            status.discount = value;
        } else if (index == 3) {
            status.adjustedPrice = value;
        } else {
            // Any other index, including negatives and numbers above 4, writes the price.
            status.price = value;
        }
    }
}
