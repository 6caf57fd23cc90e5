package app.orders;

/**
 * Invoked when a bundle purchase request encountered an error.
 */
public final class PurchaseFailureConsumer<T> implements m1.b.d0.e {

    public final z0.u.b.p callback;
    public final PurchasePresenter presenter;

    public PurchaseFailureConsumer(PurchasePresenter purchasePresenter, z0.u.b.p pVar) {
        this.presenter = purchasePresenter;
        this.callback = pVar;
    }

    @Override
    public void accept(Object obj) {
        Throwable th2 = (Throwable) obj;
        this.presenter.viewController.hideProgressDialog();
        // A null status shows the unknown-error message; the callback receives no status and the
        // error.
        PurchasePresenter.showPurchaseError(this.presenter, null);
        this.callback.p(null, th2);
    }
}
