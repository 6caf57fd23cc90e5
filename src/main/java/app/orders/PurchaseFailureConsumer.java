/*
 * Error consumer for a bundle purchase. It hides the progress dialog, passes a null status to
 * showPurchaseError so the unknown-error alert appears, then gives the throwable to the callback
 * with null as the status.
 */
package app.orders;

/**
 * Invoked when a bundle purchase request encountered an error.
 */
public final class PurchaseFailureConsumer<T> implements io.reactivex.functions.Consumer {

    public final kotlin.jvm.functions.Function2 callback;
    public final PurchasePresenter presenter;

    public PurchaseFailureConsumer(PurchasePresenter purchasePresenter, kotlin.jvm.functions.Function2 pVar) {
        this.presenter = purchasePresenter;
        this.callback = pVar;
    }

    @Override
    public void accept(Object obj) {
        Throwable th2 = (Throwable) obj;
        this.presenter.viewController.hideProgressDialog();
        PurchasePresenter.showPurchaseError(this.presenter, null);
        this.callback.invoke(null, th2);
    }
}
