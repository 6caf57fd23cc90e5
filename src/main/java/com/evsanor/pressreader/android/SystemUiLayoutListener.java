/*
 * On each layout pass, gives the text view a top padding equal to the top inset while the toolbar
 * shows, and no padding otherwise.
 */
package com.evsanor.pressreader.android;

import android.view.ViewTreeObserver;

import com.evsanor.pressreader.android.features.ContentInsets;

/** In full screen the text view keeps clear of the system bars as they come and go. */
public class SystemUiLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final NewspaperView view;

    public SystemUiLayoutListener(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (view.smartFlowView != null) {
            // A visibility of 0 is View.VISIBLE.
            int top = view.toolbar.getVisibility() == 0 ? ContentInsets.getTop() : 0;
            // Setting padding requests another layout, so it is set only when it changes; this
            // stops an endless loop of passes. Left, right and bottom padding stay 0.
            if (view.smartFlowView.getPaddingTop() != top) {
                view.smartFlowView.setPadding(0, top, 0, 0);
            }
        }
    }
}
