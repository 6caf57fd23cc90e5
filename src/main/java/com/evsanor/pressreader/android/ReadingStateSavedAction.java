/*
 * Refreshes the reader's page slider, if there is one, so pages just marked read show their new
 * state.
 */
package com.evsanor.pressreader.android;

import io.reactivex.functions.Action;

/** The pages are marked read: the page sliders show it. */
public class ReadingStateSavedAction implements Action {
    private final NewspaperView view;

    public ReadingStateSavedAction(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The slider may not exist yet; then nothing happens.
        if (view.pageSlider != null) {
            view.pageSlider.update();
        }
    }
}
