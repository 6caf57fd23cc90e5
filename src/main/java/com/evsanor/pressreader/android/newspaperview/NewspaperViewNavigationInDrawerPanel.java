/*
 * Keeps the panel's content but turns all sliding into no-ops, so its translation never moves, and
 * onTouchFinished and show, which end in setOpened, change nothing.
 */
package com.evsanor.pressreader.android.newspaperview;

import android.content.Context;
import android.util.AttributeSet;

/** The navigation panel as the drawer shows it: the drawer opens and closes it, it does not slide. */
public class NewspaperViewNavigationInDrawerPanel extends NewspaperViewNavigationPanel {
    public NewspaperViewNavigationInDrawerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollToPosition(float position) {
    }

    @Override
    public void scrollByOffset(float offset) {
    }

    @Override
    public void setOpened(boolean opened) {
    }
}
