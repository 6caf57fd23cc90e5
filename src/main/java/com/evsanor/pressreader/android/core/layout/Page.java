/*
 * Holds one page of an IssueLayout and maps taps to what lies under them: IssueLayout fills
 * articles and areas, and findTarget scans areas for the tapped point.
 */
package com.evsanor.pressreader.android.core.layout;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A page of the issue's layout: its number (from 1), label, section, size and what a tap on it reaches. */
public class Page {
    public final int number;
    public final String label;
    public final String section;
    public final String headline;
    public final Size size;
    public final IssueLayout owner;
    /**
     * Only the page's articles, in layout order; areas holds them again together with the links
     * and media.
     */
    public final List<Article> articles = new ArrayList<>();
    /** Each article, link and media item of the page with its area, in page pixels. */
    public final Map<Object, RectF> areas = new LinkedHashMap<>();

    public Page(IssueLayout owner, int number, String label, String section, String headline, int width, int height) {
        this.owner = owner;
        this.number = number;
        this.label = label;
        this.section = section;
        this.headline = headline;
        this.size = new Size(width, height);
    }

    /** What a tap at the point (in page pixels) reaches: the last area that holds it, or null. */
    public Object findTarget(float x, float y) {
        Object found = null;
        for (Map.Entry<Object, RectF> area : areas.entrySet()) {
            // RectF.contains includes the left and top edges but not the right and bottom ones,
            // and is false for an empty area, so an area whose w or h is 0 never matches.
            if (area.getValue().contains(x, y)) {
                // A later area overrides an earlier one, so where a link is drawn over an article,
                // the link is the target.
                found = area.getKey();
            }
        }
        return found;
    }

    public static final class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
