package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.search.SearchView;

/** A search submitted: the pages highlight it and the keyboard goes. */
public class SearchSubmitListener implements SearchView.Listener {
    private final NewspaperView view;

    public SearchSubmitListener(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void onQuerySubmitted(String query) {
        view.updateSearchHighlight();
        view.inputMethodManager.hideSoftInputFromWindow(view.contentView.getWindowToken(), 0);
    }
}
