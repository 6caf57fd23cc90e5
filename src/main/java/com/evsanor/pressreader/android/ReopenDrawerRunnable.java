/*
 * Opens the reader's navigation again when posted to run after the screen is rebuilt.
 */
package com.evsanor.pressreader.android;

/** Opens the navigation again after a rotation. */
public class ReopenDrawerRunnable implements Runnable {
    private final NewspaperView view;

    public ReopenDrawerRunnable(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // It runs later than it was posted, so a reader that is already closing is left alone.
        if (!view.isFinishing()) {
            view.setNavigationOpened(true);
        }
    }
}
