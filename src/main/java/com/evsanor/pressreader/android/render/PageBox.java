/*
 * Pairs a layout page with the rectangle it covers on the render view. The rect starts empty and
 * is filled in place.
 */
package com.evsanor.pressreader.android.render;

import android.graphics.RectF;

import com.evsanor.pressreader.android.core.layout.Page;

/** A page as a render view shows it: the page and where on the view it is drawn. */
public class PageBox {
    public final Page page;
    public final RectF rect = new RectF();

    public PageBox(Page page) {
        this.page = page;
    }
}
