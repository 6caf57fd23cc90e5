/*
 * A ScrollView that passes each new vertical scroll offset to one listener after the platform has
 * handled the change.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view that tells its listener of the scroll. */
public class ParallaxOverScrollView extends ScrollView {
    private OnScrollListener listener;

    public ParallaxOverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(t);
        }
    }

    /**
     * This is a class with an empty method rather than an interface, so callers override only
     * onScrollChanged. The horizontal offset is not passed on.
     */
    public static class OnScrollListener {
        public void onScrollChanged(int scrollY) {
        }
    }
}
