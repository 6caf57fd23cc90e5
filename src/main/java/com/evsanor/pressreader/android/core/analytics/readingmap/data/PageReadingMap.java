/*
 * Records, for one issue, the rectangles of pages that were seen, each given as fractions of the
 * page.
 */
package com.evsanor.pressreader.android.core.analytics.readingmap.data;

import java.util.ArrayList;
import java.util.List;

/** Which parts of which pages of an issue were on screen. */
public class PageReadingMap {
    public final String issueId;
    public final List<Entry> entries = new ArrayList<>();

    public PageReadingMap(String issueId) {
        this.issueId = issueId;
    }

    /** A page and the part of it on screen, as fractions of its width and height. */
    public static class Entry {
        public final int page;
        public final float left;
        public final float top;
        public final float right;
        public final float bottom;

        /**
         * A whole page on screen gives left and top 0 and right and bottom 1; its left half alone
         * gives right 0.5.
         */
        public Entry(int page, float left, float top, float right, float bottom) {
            this.page = page;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
