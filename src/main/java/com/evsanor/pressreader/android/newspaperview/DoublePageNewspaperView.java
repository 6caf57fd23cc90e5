/*
 * Pairs pages into spreads for BaseRenderView and gives the screen edges of the pages in the
 * current spread. Page 1 stands alone; any other page n is shown with its even partner, since n /
 * 2 * 2 rounds down to even, so both page 4 and page 5 show 4 and 5, and an even last page with no
 * page after it stands alone.
 */
package com.evsanor.pressreader.android.newspaperview;

import android.content.Context;
import android.util.AttributeSet;

import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.render.PageBox;

/** Shows spreads: the cover alone, then an even page with the odd one after it. */
public class DoublePageNewspaperView extends BaseRenderView {
    public DoublePageNewspaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSinglePage() {
        return false;
    }

    @Override
    protected Page[] spreadOf(Page page) {
        if (page.number == 1) {
            return new Page[] {page};
        }
        // This needs the even page to exist; page 1 is handled above, since 1 / 2 * 2 would be 0.
        Page left = page.owner.getPage(page.number / 2 * 2);
        Page right = page.owner.getPage(left.number + 1);
        return right == null ? new Page[] {left} : new Page[] {left, right};
    }

    /**
     * Null when the spread has fewer than index + 1 boxes, as with box(1) on the cover.
     */
    private PageBox box(int index) {
        PageBox[] boxes = displayBox.getBoxes();
        return boxes.length > index ? boxes[index] : null;
    }

    /** The left edge of the spread's second page. */
    public float getSiblingNextX() {
        // Box 1 is the second page in spread order; right to left it is drawn on the left. With no
        // second page, the right edge of the shown pages is returned, where a next page would
        // begin.
        PageBox box = box(1);
        return box != null ? box.rect.left : getDisplayBoxXRight();
    }

    public float getSiblingNextWidth() {
        PageBox box = box(1);
        return box != null ? box.rect.width() : 0;
    }

    /** The left edge of the spread's first page. */
    public float getSiblingPrevX() {
        PageBox box = box(0);
        return box != null ? box.rect.left : 0;
    }

    /** The right edge of the shown pages. */
    public float getDisplayBoxXRight() {
        PageBox[] boxes = displayBox.getBoxes();
        return boxes.length > 0 ? boxes[boxes.length - 1].rect.right : 0;
    }
}
