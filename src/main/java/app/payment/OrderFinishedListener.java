/*
 * When an order finishes with success, runs the fragment's purchase-success step and then closes
 * the fragment with RESULT_OK and no data. On failure, the screen stays open and shows the
 * cannot-process-purchase error alert.
 */
package app.payment;

import android.app.Activity;

import com.evsanor.theheraldeedition.android.R;

import app.news.android.core.orders.OrderProcessor;

/** The store's purchase is ordered: success as for any purchase, else its error. */
public final class OrderFinishedListener implements OrderProcessor.Listener {
    private final PaymentOptionsFragment fragment;

    public OrderFinishedListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOrderFinished(boolean success) {
        if (success) {
            fragment.onPurchaseSuccess();
            fragment.finish(Activity.RESULT_OK, null);
        } else {
            fragment.showErrorAlertDialog(R.string.error_cannot_process_purchase);
        }
    }
}
