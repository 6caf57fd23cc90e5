/*
 * On any PaymentEvent, dismisses the fragment's loading dialog if one is held and clears the
 * reference, so a later event finds null and does nothing.
 */
package app.payment;

import app.news.android.core.features.events.PaymentEvent;
import io.reactivex.functions.Consumer;

/** A payment ended: the trial's payment dialog, if shown, goes. */
public final class PaymentEventConsumer implements Consumer<PaymentEvent> {
    private final PaymentOptionsFragment fragment;

    public PaymentEventConsumer(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(PaymentEvent event) {
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.dialog.dismiss();
            fragment.loadingDialog = null;
        }
    }
}
