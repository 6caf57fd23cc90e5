/*
 * Success consumer for a bundle purchase. It hides the progress dialog, logs the purchase, and
 * reports price and currency through facebookApi along with a subscription or product event. It
 * then passes the status through showPurchaseError and on to the callback with a null error.
 */
package app.orders;

import com.evsanor.pressreader.android.di.ServiceLocator;
import app.orders.log.Logger;
import app.orders.model.purchase.PurchaseStatus;

/**
 * Invoked when a bundle purchase request completed successfully.
 */
public final class PurchaseSuccessConsumer<T> implements io.reactivex.functions.Consumer {

    public final String currency;
    /**
     * Chooses which extra analytics event is logged after the purchase.
     */
    public final boolean subscription;
    public final PurchasePresenter presenter;
    public final double price;
    public final kotlin.jvm.functions.Function2 callback;

    public PurchaseSuccessConsumer(PurchasePresenter purchasePresenter, double d, String str, boolean z, kotlin.jvm.functions.Function2 pVar) {
        this.presenter = purchasePresenter;
        this.price = d;
        this.currency = str;
        this.subscription = z;
        this.callback = pVar;
    }

    @Override
    public void accept(Object obj) {
        PurchaseStatus status = (PurchaseStatus) obj;
        this.presenter.viewController.hideProgressDialog();
        Object[] objArr = new Object[0];
        Logger logger = Logger.instance;
        logger.info("Payment", "bundle purchased", objArr);
        ServiceLocator serviceLocator = ServiceLocator.instance;
        double d = this.price;
        String str = this.currency;
        serviceLocator.facebookApi.logPurchase(d, str);
        if (this.subscription) {
            // A price of zero or less is logged as a subscription start, a positive price as a
            // renewal. Example: 0.0 logs a start, 4.99 a renewal.
            if (this.price <= 0) {
                ServiceLocator.instance.facebookApi.logSubscriptionStart();
            } else {
                ServiceLocator.instance.facebookApi.logSubscriptionRenewal();
            }
        } else {
            ServiceLocator.instance.facebookApi.logProductPurchase();
        }
        // The status still goes through showPurchaseError, which shows an alert only for the
        // failure texts it recognises.
        PurchasePresenter.showPurchaseError(this.presenter, status);
        // The callback gets the status and a null throwable, the reverse of what the failure
        // consumer passes.
        this.callback.invoke(status, null);
    }
}
