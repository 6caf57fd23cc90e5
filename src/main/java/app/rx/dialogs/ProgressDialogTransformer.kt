/*
 * Wraps a Single so that the service locator's dialog factory shows a progress dialog when the
 * Single is subscribed. The dialog is dismissed when the Single succeeds, fails or is disposed.
 * Each apply call has its own dialog variable, which both callbacks capture.
 */
package app.rx.dialogs

import android.app.Activity
import android.app.Dialog
import com.evsanor.pressreader.android.di.ServiceLocator
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/** Shows a progress dialog over the activity from subscription until the Single ends. */
class ProgressDialogTransformer<T>(private val activity: Activity?) : SingleTransformer<T, T> {
    override fun apply(upstream: Single<T>): SingleSource<T> {
        // With a null activity no dialog is made, and the safe call in doFinally then does
        // nothing.
        var dialog: Dialog? = null
        return upstream
            .doOnSubscribe { dialog = activity?.let { ServiceLocator.instance.alertDialogFactory.showProgressDialog(it, null, null) } }
            .doFinally { dialog?.dismiss() }
    }
}
