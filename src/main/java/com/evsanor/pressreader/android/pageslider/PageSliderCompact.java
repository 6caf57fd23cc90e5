/*
 * Changes only how slider rows are built: each row gets a PageSliderTextHolder, and the rest of
 * PageSliderView's behavior stays as it is.
 */
package com.evsanor.pressreader.android.pageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.pageloader.PageSliderTextHolder;
import app.pageloader.PageViewHolder;

/** The small page slider: the page labels over the pages instead of the section titles. */
public class PageSliderCompact extends PageSliderView {
    public PageSliderCompact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PageViewHolder createHolder(View view) {
        return new PageSliderTextHolder(view);
    }
}
