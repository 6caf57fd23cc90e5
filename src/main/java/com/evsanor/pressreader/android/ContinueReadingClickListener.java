/*
 * A shared dialog-button handler with no state. The private constructor makes INSTANCE the only
 * object, and a click only dismisses the dialog.
 */
package com.evsanor.pressreader.android;

import android.content.DialogInterface;

/** Keeps reading the issue as it is. */
public final class ContinueReadingClickListener implements DialogInterface.OnClickListener {
    public static final ContinueReadingClickListener INSTANCE = new ContinueReadingClickListener();

    private ContinueReadingClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
