/*
 * Holds the service, view controller and subscriptions for a bundle purchase, and turns a purchase
 * status into an error alert. showPurchaseError is static and takes the presenter explicitly; the
 * success and failure consumers call it after a purchase finishes.
 */
package app.orders;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.theheraldeedition.android.R;

import java.util.Locale;
import java.util.Objects;

import app.orders.model.purchase.PurchaseStatus;
import app.payment.BaseFragment;
import kotlin.jvm.internal.Intrinsics;

/**
 * Presenter for bundle purchases; shows errors for failed purchase results.
 */
public final class PurchasePresenter {
    /**
     * Not final, unlike the other fields; PurchaseBundleTask reads it to send the request, and
     * showPurchaseError reads it to check registration.
     */
    public Service service;
    public final io.reactivex.disposables.CompositeDisposable subscriptions;
    public final BaseFragment viewController;

    /**
     * A null status shows the unknown-error alert. Otherwise the status text is lowercased and
     * matched: two subscription or card texts give an alert that depends on registration, a
     * promocode-not-applied prefix gives its own alert, and any other text shows nothing.
     */
    public static final void showPurchaseError(PurchasePresenter purchasePresenter, PurchaseStatus status) {
        String lowerCase;
        Objects.requireNonNull(purchasePresenter);
        if (status != null) {
           String statusText = status.getStatus();
            Intrinsics.checkNotNullExpressionValue(statusText, "status.status");
           Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "Locale.US");
            // Locale.US keeps the case mapping independent of the device locale, for example the
            // Turkish dotless i.
            lowerCase = statusText.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
            // Example: "Credit Card Required" lowercases to a match; registered users then get the
            // request-access message, and everyone else gets the registration-required one.
            if (Intrinsics.areEqual("cannot create subscription", lowerCase) || Intrinsics.areEqual("credit card required", lowerCase)) {
                if (purchasePresenter.service.isRegisteredUser()) {
                    purchasePresenter.viewController.showErrorAlertDialog(R.string.error_request_access_result_102);
                    return;
                } else {
                   purchasePresenter.viewController.showErrorAlertDialog(R.string.bundle_purchase_error_registration_required);
                    return;
                }
            }
            // Matches by prefix, so any detail after the colon does not matter.
            if (lowerCase.startsWith("promocode not applied:")) {
                purchasePresenter.viewController.showErrorAlertDialog(R.string.buncle_purchase_error_already_applied);
                return;
            }
            // Unmatched texts, including success texts, show no dialog.
            return;
        }
        purchasePresenter.viewController.showErrorAlertDialog(R.string.bundle_purchase_error_unknown);
    }

    /**
     * Each of the three arguments is checked on entry, and a null one throws.
     */
    public PurchasePresenter(Service service, BaseFragment baseFragment, io.reactivex.disposables.CompositeDisposable aVar) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(baseFragment, "viewController");
        Intrinsics.checkNotNullParameter(aVar, "subscriptions");
        this.service = service;
        this.viewController = baseFragment;
        this.subscriptions = aVar;
    }
}
