/*
 * Runs once a service has loaded: it sets the service on the fragment's issues response, shows the
 * products, and resumes the purchase recorded in pendingPurchaseType.
 */
package app.payment;

import com.evsanor.pressreader.android.core.Service;

import io.reactivex.functions.Action;

/**
 * The account is loaded: it buys from now on, the products show again, and a purchase that waited
 * for a sign-in goes on (1 the single issue, 2 the selected plan, 3 the selected bundle).
 */
public final class ServiceLoadedListener implements Action {
    private final PaymentOptionsFragment fragment;
    private final Service service;

    public ServiceLoadedListener(PaymentOptionsFragment fragment, Service service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void run() {
        fragment.issuesResponse.service = service;
        fragment.showProductsContent();
        int pending = fragment.pendingPurchaseType;
        // Nothing resumes when no purchase waits (0) or the fragment still lacks a valid service.
        // The pending type is then kept for a later load.
        if (pending == 0 || !fragment.hasValidService()) {
            return;
        }
        // Clearing the type before dispatch stops the same purchase from resuming twice. Example:
        // type 3 opens the bundle purchase and leaves 0.
        fragment.pendingPurchaseType = 0;
        if (pending == 1) {
            fragment.openBillingDialog();
        } else if (pending == 2) {
            fragment.startSubscriptionFlow();
        } else if (pending == 3) {
            fragment.openBundlePurchase();
        }
    }
}
