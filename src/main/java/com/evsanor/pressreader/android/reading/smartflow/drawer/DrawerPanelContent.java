/*
 * Pairs the navigation panel, held as a plain View, with whether the issue reads right to left, so
 * the drawer can tell which side to place it on.
 */
package com.evsanor.pressreader.android.reading.smartflow.drawer;

import android.view.View;

import com.evsanor.pressreader.android.newspaperview.NewspaperViewNavigationPanel;

/** The navigation panel as the drawer holds it, on the side that the issue reads from. */
public class DrawerPanelContent {
    public final View view;
    public final boolean rightToLeft;

    public DrawerPanelContent(NewspaperViewNavigationPanel panel, boolean rightToLeft) {
        this.view = panel;
        this.rightToLeft = rightToLeft;
    }
}
