/*
 * Holds one article part of a page. IssueLayout sets page while reading layout.json and adds the
 * article to that page's articles and areas.
 */
package com.evsanor.pressreader.android.core.layout;

import android.graphics.RectF;

import java.util.Locale;

/** An article on a page of the issue, with the area it covers there. */
public class Article {
    public final String id;
    public final Headline headline;
    public final RectF rect;
    public Page page;
    public String bookmarkId;
    public int commentsCount;

    public Article(String id, String headline, RectF rect) {
        this.id = id;
        this.headline = new Headline(headline);
        this.rect = rect;
    }

    public String getId() {
        return id;
    }

    /** The article's id within its issue: the layout's ids already name the issue (its id and the page number). */
    public String getIssueArticleId() {
        // Needs page, which IssueLayout sets for every article it reads; an article built without
        // it throws here.
        return page.owner.getIssue().getId() + ":" + id;
    }

    public Headline getHeadline() {
        return headline;
    }

    /** The headline holds the text, in any case; no headline holds an empty text. */
    public boolean mentions(String text) {
        // Both sides are lowercased in Locale.ROOT, so "Mayor" matches "the mayor's plan" whatever
        // the device's language.
        return !text.isEmpty() && headline.text != null && headline.text.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    public static final class Headline {
        public final String text;

        public Headline(String text) {
            this.text = text;
        }
    }
}
