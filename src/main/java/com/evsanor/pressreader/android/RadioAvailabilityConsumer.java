/*
 * Refreshes the reader's controls on the UI thread when a radio-availability value arrives.
 */
package com.evsanor.pressreader.android;

import io.reactivex.functions.Consumer;

/** The radio's availability is known: the listen controls follow it. */
public class RadioAvailabilityConsumer implements Consumer<Boolean> {
    private final NewspaperView view;

    public RadioAvailabilityConsumer(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void accept(Boolean available) {
        // runOnUiThread runs at once on the main thread and posts otherwise, so any scheduler may
        // deliver the value.
        view.runOnUiThread(view::updateControls);
    }
}
