/*
 * Holds one slider entry of up to two facing pages and the widths the adapter measures for them.
 */
package app.pageloader;

import com.evsanor.theheraldeedition.android.R;

import com.evsanor.pressreader.android.di.ServiceLocator;
import app.orders.model.Page;

public class PageItem {
    public Page leftPage;
    public Page rightPage;

    public int leftWidth;
    public int rightWidth;

    public int gap;

    /**
     * Read once when the class loads, so the service locator's context must already exist by then.
     */
    public static final int itemPadding = ServiceLocator.instance.context.getResources().getDimensionPixelSize(R.dimen.slider_item_padding);

    public int getTotalWidth() {
        return leftWidth + rightWidth + itemPadding + gap;
    }
}
