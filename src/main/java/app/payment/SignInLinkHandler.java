/*
 * Turns a tap on the sign-in link into a call to the payment fragment's launchPurchaseFlow, so the
 * fragment given at construction decides where the sign-in leads.
 */
package app.payment;

import app.text.links.LinkTouchMovementMethod;

/** The "sign in now" link opens the sign-in, which returns to the payment. */
public final class SignInLinkHandler implements LinkTouchMovementMethod.OnLinkClickListener {
    private final PaymentOptionsFragment fragment;

    public SignInLinkHandler(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkClick(String url) {
        fragment.launchPurchaseFlow();
    }
}
