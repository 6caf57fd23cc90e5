/*
 * Builds and shows an alert with a start button and a cancel button. The shown dialog is kept in
 * the dialog field so the caller can reach it later.
 */
package app.news.android.core.dialogs

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.evsanor.theheraldeedition.android.R
import io.reactivex.disposables.CompositeDisposable

/**
 * The dialog that offers a plan's free trial, or ends a plan's payment with its payment option: the listener hears
 * when the trial is taken, onComplete runs when the dialog closes (unless the holder's work was disposed first).
 */
class PaymentDialogHolder(private val activity: Activity) {
    fun interface Listener {
        fun onConfirm()
    }

    @JvmField
    var listener: Listener? = null

    @JvmField
    var dialog: Dialog? = null

    @JvmField
    val disposables = CompositeDisposable()

    @JvmField
    var onComplete: Runnable? = null

    fun show() {
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.trial_dialog_title)
            .setMessage(R.string.trial_dialog_message)
            .setPositiveButton(R.string.trial_dialog_start) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(R.string.btn_cancel, null)
            .setOnDismissListener { if (!disposables.isDisposed) onComplete?.run() }
            .show()
    }
}
