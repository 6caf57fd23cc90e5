/*
 * A plain text row, labelled with the publications string and spanning the full width of a
 * RecyclerView, that passes taps and long presses to one listener.
 */
package com.evsanor.pressreader.android.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.theheraldeedition.android.R;

/** The publications' block of a feed; a tap goes to its listener. */
public class PublicationsHomeView extends TextView {
    public interface Listener {
        void onClick(android.view.View view);

        void onLongClick(android.view.View view);
    }

    public PublicationsHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.feed_publications);
        // 16 dp in pixels: density is pixels per dp, so on a screen of density 2 the padding is 32
        // pixels; the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams let the view be added straight into a RecyclerView as an item.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        setOnClickListener(listener::onClick);
        // Returning true marks the long press as handled, so no click follows it.
        setOnLongClickListener(v -> {
            listener.onLongClick(v);
            return true;
        });
    }
}
