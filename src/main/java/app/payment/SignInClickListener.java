/*
 * A tap only calls launchPurchaseFlow(). It ignores the result and sets no pending purchase type
 * itself.
 */
package app.payment;

import android.view.View;

/** Opens the sign-in, which returns to the payment. */
public final class SignInClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;

    public SignInClickListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.launchPurchaseFlow();
    }
}
