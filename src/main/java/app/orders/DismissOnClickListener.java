/*
 * Click listener that dismisses the dialog whichever button was pressed; it keeps no state, so one
 * shared INSTANCE can be reused.
 */
package app.orders;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
