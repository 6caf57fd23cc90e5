/*
 * Counts the catalog's downloaded documents once, in the constructor, and shows that count as a
 * full-width RecyclerView row. The text does not change when downloads change later.
 */
package com.evsanor.pressreader.android.oem.publications.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.theheraldeedition.android.R;

import app.orders.document.Document;

/** The downloaded issues' block of a feed: how many issues are on the device. */
public class DownloadedView extends TextView {
    public DownloadedView(Context context, ViewGroup parent) {
        super(context);
        int count = 0;
        for (Document document : ServiceLocator.instance.getCatalogService().getAllDocuments()) {
            count += document.isDownloaded() ? 1 : 0;
        }
        // The count is passed twice: once to pick the plural form and once as the format argument.
        setText(getResources().getQuantityString(R.plurals.feed_downloaded, count, count));
        // 16 dp in pixels: a density of 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }
}
