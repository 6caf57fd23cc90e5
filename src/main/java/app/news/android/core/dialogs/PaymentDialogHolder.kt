package app.news.android.core.dialogs

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.evsanor.theheraldeedition.android.R

/** The dialog that offers a plan's free trial; the listener hears when the trial is taken. */
class PaymentDialogHolder(private val activity: Activity) {
    fun interface Listener {
        fun onConfirm()
    }

    @JvmField
    var listener: Listener? = null

    @JvmField
    var dialog: Dialog? = null

    fun show() {
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.trial_dialog_title)
            .setMessage(R.string.trial_dialog_message)
            .setPositiveButton(R.string.trial_dialog_start) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }
}
