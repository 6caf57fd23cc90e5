/*
 * Target page number of a Section link; 0 when the section names no first page.
 */
package com.evsanor.pressreader.android.core.layout;

/** A link on a page to another page of the issue. */
public class PageLink {
    public final int page;

    public PageLink(int page) {
        this.page = page;
    }
}
