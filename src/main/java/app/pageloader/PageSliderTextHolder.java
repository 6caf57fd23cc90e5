/*
 * Page view holder that fills the page label view. A null page, or a label equal to the page
 * number, hides the view with GONE. Otherwise the label is shown, unless the next page in reading
 * order has the same label. Right-to-left issues treat the previous page as the next one.
 */
package app.pageloader;

import android.view.View;
import android.widget.TextView;

import app.orders.model.Page;

public class PageSliderTextHolder extends PageViewHolder {
    public PageSliderTextHolder(View view) {
        super(view);
    }

    @Override
    public void bindPageLabel(Page page, TextView view) {
        // For example, page 3 labelled "3" is hidden, and page 3 labelled "iii" shows its label.
        if (page == null || String.valueOf(page.number).equals(page.label)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(page.label);
            Page neighbour;
            if (page.issue.isRightToLeft()) {
                neighbour = page.previousPage();
            } else {
                neighbour = page.nextPage();
            }
            // hide the label when the neighbouring page carries the same one
            view.setVisibility((neighbour != null && neighbour.label.equals(page.label)) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
