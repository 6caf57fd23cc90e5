/*
 * Reads the reader's boolean switches and the list of secure titles from resources once, in the
 * constructor, into two public mutable groups; later changes to the resources are not seen.
 */
package com.evsanor.pressreader.android.core.settings;

import android.content.Context;

import com.evsanor.theheraldeedition.android.R;

import java.util.Arrays;
import java.util.Collection;

/** The build's settings of the reader (res/values/reader.xml). */
public class AppConfiguration {
    public final PageView pageView = new PageView();
    public final Reading reading = new Reading();

    public AppConfiguration(Context context) {
        pageView.navigationPanel = context.getResources().getBoolean(R.bool.reader_navigation_panel);
        pageView.offlineReadingState = context.getResources().getBoolean(R.bool.reader_offline_reading_state);
        pageView.actionsWithoutArticle = context.getResources().getBoolean(R.bool.reader_actions_without_article);
        reading.favoritesEnabled = context.getResources().getBoolean(R.bool.reader_favorites);
        reading.readingStateEnabled = context.getResources().getBoolean(R.bool.reader_reading_state);
        reading.searchResultsEnabled = context.getResources().getBoolean(R.bool.reader_search_results);
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException.
        reading.secureTitles = Arrays.asList(context.getResources().getStringArray(R.array.reader_secure_titles));
    }

    /**
     * Switches for the page view; the fields are public and can be changed after construction.
     */
    public static class PageView {
        /** Tablets show the navigation panel beside the pages. */
        public boolean navigationPanel;
        /** The reading state is kept on the device when it cannot go to the server. */
        public boolean offlineReadingState;
        /** A tap beside the articles opens the article actions too. */
        public boolean actionsWithoutArticle;
    }

    /**
     * Switches for reading features, each on when its bool resource is true.
     */
    public static class Reading {
        public boolean favoritesEnabled;
        public boolean readingStateEnabled;
        public boolean searchResultsEnabled;
        /** Titles whose pages may not be captured. */
        public Collection<String> secureTitles;
    }
}
