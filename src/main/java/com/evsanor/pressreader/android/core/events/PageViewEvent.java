/*
 * Couples an action of the reader's controls with the view it came from; poster builds click
 * listeners that publish these events on RxBus.
 */
package com.evsanor.pressreader.android.core.events;

import android.view.View;

import com.evsanor.pressreader.android.events.RxBus;

/** An action that the reader's toolbar or navigation panel asks for, with the view it came from. */
public class PageViewEvent {
    public enum Action {
        Title, PageSlider, SetCurrentPage, PageMode, PageView, TextView, Radio, Favorites, Font, FontIncrease,
        FontDecrease, More
    }

    public final Action action;
    public final View view;

    public PageViewEvent(Action action, View view) {
        this.action = action;
        this.view = view;
    }

    /** A click listener that posts the action from the clicked view. */
    public static View.OnClickListener poster(Action action) {
        // Each click posts a new event carrying the clicked view, so one listener can serve
        // several views of the same action.
        return v -> RxBus.post(new PageViewEvent(action, v));
    }
}
