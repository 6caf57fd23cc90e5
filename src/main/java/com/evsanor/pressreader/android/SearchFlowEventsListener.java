/*
 * When the search results close, this hides the search box too and repositions the navigation
 * panel.
 */
package com.evsanor.pressreader.android;

/** The reader's listener of its search results view: closing it ends the search too. */
public class SearchFlowEventsListener extends NewspaperView.SmartFlowListener {
    private final NewspaperView view;

    public SearchFlowEventsListener(NewspaperView view) {
        // The qualified super call binds this listener to the given reader, as the inner parent
        // class needs.
        view.super();
        this.view = view;
    }

    @Override
    public void onClosed() {
        view.searchResultsView.hide();
        // The search box may be absent; the results view is hidden either way.
        if (view.searchView != null) {
            view.searchView.hide();
        }
        view.updateNavigationPanelPosition();
    }
}
