/*
 * Follows the turning sensor and, when the display's rotation differs from the one the reader last
 * recorded, stores the new rotation and moves the navigation panel.
 */
package com.evsanor.pressreader.android;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/** Keeps the reader's record of the display's rotation up to date as the device turns. */
public class ScreenOrientationListener extends OrientationEventListener {
    private final NewspaperView view;

    public ScreenOrientationListener(Context context, NewspaperView view, int rate) {
        super(context, rate);
        this.view = view;
    }

    /**
     * Called often with sensor degrees, which are ignored; only the display's rotation constant is
     * compared, so the panel moves only when the screen really turns, including a turn of 180
     * degrees.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        int rotation = ((WindowManager) view.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation != view.displayOrientation) {
            view.displayOrientation = rotation;
            view.updateNavigationPanelPosition();
        }
    }
}
