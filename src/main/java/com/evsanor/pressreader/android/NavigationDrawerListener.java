/*
 * Keeps the reader screen in step with the navigation drawer. Opening forces the controls to show.
 * Closing makes the screen recompute its controls and move its navigation panel.
 */
package com.evsanor.pressreader.android;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evsanor.pressreader.android.reading.smartflow.drawer.DrawerPanelContent;

/** The drawer with the navigation opened or closed: the controls and the panel follow. */
public class NavigationDrawerListener extends DrawerLayout.SimpleDrawerListener {
    private final NewspaperView view;
    private final DrawerPanelContent content;

    public NavigationDrawerListener(NewspaperView view, DrawerPanelContent content) {
        this.view = view;
        this.content = content;
    }

    @Override
    public void onDrawerOpened(View drawer) {
        view.setControlsVisible(true);
    }

    @Override
    public void onDrawerClosed(View drawer) {
        view.updateControls();
        view.updateNavigationPanelPosition();
    }
}
