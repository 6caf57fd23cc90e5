/*
 * Shows a message in an alert dialog with one OK button over the activity, and tells the optional
 * callback when the dialog goes away, however it is dismissed. Subclasses give the title through
 * getTitle, which show reads each time it builds a dialog.
 */
package app.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.theheraldeedition.android.R;

/** A message in a dialog with OK; the callback, if any, hears when it closes. */
public class MessageDialog {
    public interface Callback {
        void onClosed();
    }

    public final Activity activity;
    public Callback callback;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    protected String getTitle() {
        return null;
    }

    public void show(String message) {
        // A finishing activity gets no dialog, so the callback is not told either.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(getTitle())
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, null)
                .setOnDismissListener(dialog -> {
                    // The callback is read when the dialog closes, so one set after show still
                    // hears it.
                    if (callback != null) {
                        callback.onClosed();
                    }
                })
                .show();
    }
}
