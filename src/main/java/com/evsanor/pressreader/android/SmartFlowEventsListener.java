/*
 * Binds the reader's shared text view listener to a given reader and adds nothing to it.
 */
package com.evsanor.pressreader.android;

/** The reader's listener of its text view. */
public class SmartFlowEventsListener extends NewspaperView.SmartFlowListener {
    public SmartFlowEventsListener(NewspaperView view) {
        view.super();
    }
}
