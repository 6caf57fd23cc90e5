/*
 * Specializes BaseRenderView for one page at a time: it reports itself as single page, and each
 * spread it builds holds only the given page.
 */
package com.evsanor.pressreader.android.newspaperview;

import android.content.Context;
import android.util.AttributeSet;

import com.evsanor.pressreader.android.core.layout.Page;

/** Shows one page at a time. */
public class SinglePageNewspaperView extends BaseRenderView {
    public SinglePageNewspaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSinglePage() {
        return true;
    }

    @Override
    protected Page[] spreadOf(Page page) {
        return new Page[] {page};
    }
}
