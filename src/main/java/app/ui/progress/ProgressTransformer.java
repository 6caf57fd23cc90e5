/*
 * Wraps a Single so that a progress dialog showing a string resource's message appears on
 * subscribe. It goes away when the Single succeeds, fails or is disposed. The dialog comes from
 * the service locator's dialog factory.
 */
package app.ui.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evsanor.pressreader.android.di.ServiceLocator;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/** Shows a progress dialog with the message from the subscription until the Single ends. */
public final class ProgressTransformer<T> implements SingleTransformer<T, T> {
    public final Activity activity;
    public final int messageRes;

    public ProgressTransformer(Activity activity, int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // A one-element array gives both lambdas a shared slot they can write, since Java lambdas
        // can capture only effectively final locals.
        ProgressDialog[] dialog = new ProgressDialog[1];
        return upstream
                .doOnSubscribe(d -> {
                    // No dialog is shown over a finishing activity; the slot stays null and
                    // doFinally has nothing to dismiss.
                    if (!activity.isFinishing()) {
                        dialog[0] = ServiceLocator.instance.getAlertDialogFactory()
                                .showProgressDialog(activity, activity.getString(messageRes), null);
                    }
                })
                .doFinally(() -> {
                    if (dialog[0] != null) {
                        dialog[0].dismiss();
                    }
                });
    }
}
