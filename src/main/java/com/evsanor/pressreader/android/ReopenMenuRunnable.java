/*
 * Shows the reader's action dialog again when posted to run after the screen is rebuilt.
 */
package com.evsanor.pressreader.android;

/** Opens the reader's actions again after a rotation, at their new place. */
public class ReopenMenuRunnable implements Runnable {
    private final NewspaperView view;

    public ReopenMenuRunnable(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // It runs later than it was posted, so a reader that is already closing is left alone.
        if (!view.isFinishing()) {
            view.showActionDialog(null);
        }
    }
}
