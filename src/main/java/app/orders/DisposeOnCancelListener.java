/*
 * Ties a dialog's cancellation to an in-flight Rx subscription and to the loading flag of an
 * OrderHelper.
 */
package app.orders;

import android.content.DialogInterface;

/**
 * Called when a dialog was cancelled: disposes the pending subscription
 * and runs the given action.
 */
public final class DisposeOnCancelListener implements DialogInterface.OnCancelListener {
    public final Runnable action;
    public final OrderHelper orderHelper;
    public final io.reactivex.disposables.Disposable subscription;

 public DisposeOnCancelListener(OrderHelper orderHelper, io.reactivex.disposables.Disposable subscription, Runnable action) {
        this.orderHelper = orderHelper;
        this.subscription = subscription;
        this.action = action;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        try {
            // Wrapped so that a throw from dispose still lets the loading flag reset and the
            // action run.
            subscription.dispose();
        } catch (Throwable th) {
        }
        // Cleared before the action runs, so the action sees the helper as no longer loading.
        orderHelper.loading = false;
        action.run();
    }
}
