/*
 * A RecyclerView with no behaviour of its own, plus a base class for hearing layout changes.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The app's list view. */
public class RecyclerViewEx extends RecyclerView {
    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hears a view's changed layout. */
    public abstract static class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Every platform callback is forwarded unchanged, new bounds first and old bounds
            // after, so subclasses implement onLayoutChanged instead of onLayoutChange.
            onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }

        public abstract void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);
    }
}
