/*
 * A tap calls the fragment's openIssuePurchase() directly, with no sign-in check and no pending
 * purchase type set.
 */
package app.payment;

import android.view.View;

/** Opens the list of every plan. */
public final class ComparePlansClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;

    public ComparePlansClickListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openIssuePurchase();
    }
}
