/*
 * Builds one text view per tag, coloured from the tag's colour string through ArticleViewHelper,
 * and passes a tapped tag to the listener given by setListener.
 */
package com.evsanor.pressreader.android.reading.nativeflow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.reader.shared.core.reading.flow.TagClickListener;
import app.reader.shared.core.reading.flow.helpers.ArticleViewHelper;
import app.reader.shared.core.reading.flow.tags.HashtagInfo;

/** The article's tags in their colours; a tap chooses one. */
public class TagsPanel extends LinearLayout {
    private TagClickListener listener;

    public TagsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<HashtagInfo> tags) {
        // Clears the earlier tags first, so each call replaces the row instead of adding to it. An
        // empty list leaves the panel empty.
        removeAllViews();
        for (HashtagInfo tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.name);
            view.setTextColor(ArticleViewHelper.parseColor(tag.color, getContext()));
            // Right padding of 12 dp converted to pixels: at density 2.0 that gives 24 px between
            // tags.
            view.setPadding(0, 0, (int) (12 * getResources().getDisplayMetrics().density), 0);
            // The listener field is read at tap time, not at bind time, so a listener set after
            // setTags still gets the tap.
            view.setOnClickListener(v -> listener.onTagClick(tag));
            addView(view);
        }
    }
}
