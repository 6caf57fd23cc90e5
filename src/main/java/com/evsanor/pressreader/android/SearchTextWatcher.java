/*
 * Highlights the search text on the pages again after every edit of the search box; the other two
 * callbacks do nothing.
 */
package com.evsanor.pressreader.android;

import android.text.Editable;
import android.text.TextWatcher;

/** The search text changed: the pages highlight it. */
public class SearchTextWatcher implements TextWatcher {
    private final NewspaperView view;

    public SearchTextWatcher(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs once per change, so each keystroke redraws the highlights.
     */
    @Override
    public void afterTextChanged(Editable s) {
        view.updateSearchHighlight();
    }
}
