/*
 * Told which of the action dialog's two buttons was pressed, after the popup is dismissed.
 */
package com.evsanor.pressreader.android.reading;

/** Told of the action dialog's buttons. */
public interface ActionDialogListener {
    void onListen();

    void onMore();
}
