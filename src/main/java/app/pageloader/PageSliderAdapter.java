/*
 * Supplies the page slider's RecyclerView with one view per loader item, each showing up to two
 * facing pages, and measures every item's width once in the constructor so the whole strip width
 * is known up front. Binding reads the loader's current page and sections to decide which section
 * markers, dividers and labels show, and page clicks are handed to the subclass's onPageClick.
 */
package app.pageloader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.pageslider.PageSliderPageView;
import com.evsanor.theheraldeedition.android.R;

import app.orders.model.Page;
import app.orders.render.PdfPageRenderer;
import app.ui.ViewAdapterBase;

public abstract class PageSliderAdapter extends ViewAdapterBase {

    public final Context context;
    public final PageLoader loader;

    public int totalWidth;

    /**
     * Widths come from the decoded size of each page image at the slider's page height; a missing
     * page counts as zero.
     */
    public PageSliderAdapter(Context context, PageLoader loader) {
        this.context = context;
        this.loader = loader;

        //measure every item first, then sum up the total width
        int idx = 0;
        for (PageItem item : loader.items) {
            item.leftWidth = item.leftPage != null ? measurePageWidth(item.leftPage) : 0;
            item.rightWidth = item.rightPage != null ? measurePageWidth(item.rightPage) : 0;
            // Only the first and last items get half the padding as a gap. Example: padding 10
            // gives a gap of 5 at each end, adding 10 to the total; a single item gets its 5 once.
            item.gap = idx == 0 || idx == loader.items.size() - 1 ? (int)(PageItem.itemPadding / 2f) : 0;
            idx++;
        }

        for (PageItem item : loader.items) {
            totalWidth += item.getTotalWidth();
        }

        // Ids equal positions, matching getItemId.
        setHasStableIds(true);
    }

    public int measurePageWidth(Page page) {
        return PdfPageRenderer.decodeSize(page.source.getDocument(), page.number, 0,
                PageSliderPageView.pageHeight).outWidth;
    }

    public PageViewHolder createViewHolder() {
        return new PageViewHolder(
                LayoutInflater.from(context).inflate(R.layout.page_slider_pages, null));
    }

    public PageItem getItem(int index) {
        return loader.items.get(index);
    }

    @Override
    public int getItemCount() {
        return loader.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PageViewHolder h = (PageViewHolder)holder;
        final PageLoader c = loader;
        final PageItem it = c.items.get(position);
        final Page current = c.getCurrentPage();

        h.item = it;

        // A reused holder can carry alpha and combined text from an earlier item, so both are
        // reset before binding.
        h.sectionTitle.setAlpha(1);
        h.sectionTitleRight.setAlpha(1);
        h.sectionTitleDouble.setAlpha(1);

        h.sectionTitleDouble.setText("");

        h.leftPage.bind(c, h.item.leftPage, current);
        h.rightPage.bind(c, h.item.rightPage, current);

        final PageGroup section = c.findSection(current);

        // The left marker shows when the left page belongs to the current page's section, by title
        // and by section group, and the page before it has the same title, so the section runs on
        // past the item's left edge; the divider takes the opposite visibility.
        if (it.leftPage != null && current != null && it.leftPage.sectionTitle.equals(current.sectionTitle)
                && c.findSection(it.leftPage) == section
                && it.leftPage.getPreviousPage() != null && !TextUtils.isEmpty(it.leftPage.getPreviousPage().sectionTitle)
                && it.leftPage.getPreviousPage().sectionTitle.equals(current.sectionTitle)) {
            h.leftSection.setVisibility(View.VISIBLE);
            if (h.leftDivider != null)
                h.leftDivider.setVisibility(View.INVISIBLE);
        } else {
            h.leftSection.setVisibility(View.INVISIBLE);
            if (h.leftDivider != null)
                h.leftDivider.setVisibility(View.VISIBLE);
        }
        // The right side mirrors this check using the page after the right page.
        if (it.rightPage != null && current != null && it.rightPage.sectionTitle.equals(current.sectionTitle)
                && c.findSection(it.rightPage) == section
                && it.rightPage.getNextPage() != null && !TextUtils.isEmpty(it.rightPage.getNextPage().sectionTitle)
                && it.rightPage.getNextPage().sectionTitle.equals(current.sectionTitle)) {
            h.rightSection.setVisibility(View.VISIBLE);
            if (h.rightDivider != null)
                h.rightDivider.setVisibility(View.INVISIBLE);
        } else {
            h.rightSection.setVisibility(View.INVISIBLE);
            if (h.rightDivider != null)
                h.rightDivider.setVisibility(View.VISIBLE);
        }

        h.bindPageLabel(h.item.leftPage, h.sectionTitle);
        h.bindPageLabel(h.item.rightPage, h.sectionTitleRight);

        // When both pages share a title and either would show its own label, one combined label
        // spans the pair instead.
        if (h.item.leftPage != null && h.item.rightPage != null &&
                h.item.leftPage.sectionTitle.equals(h.item.rightPage.sectionTitle) &&
                (h.sectionTitle.getVisibility() == View.VISIBLE
                        || h.sectionTitleRight.getVisibility() == View.VISIBLE)) {
            PageViewHolder.bindSectionTitle(h.item.leftPage, h.sectionTitleDouble);
            h.sectionTitleDouble.setVisibility(View.VISIBLE);
            h.sectionTitle.setVisibility(View.INVISIBLE);
            h.sectionTitleRight.setVisibility(View.INVISIBLE);
        } else {
            h.sectionTitleDouble.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PageViewHolder h = createViewHolder();

        h.leftPage.setOnClickListener(clickListener);
        h.rightPage.setOnClickListener(clickListener);

        return h;
    }

    /**
     * Returns the index of the item holding the page on either side, or -1 when the page is null
     * or in no item.
     */
    public int indexOfPage(Page currentPage) {
        if (currentPage == null)
            return -1;

        for (int i = 0; i < loader.items.size(); i++) {
            PageItem pi = loader.items.get(i);
            if (currentPage.equals(pi.leftPage) || currentPage.equals(pi.rightPage))
                return i;
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views created in onCreateViewHolder are page views of the slider, so the cast holds for
     * every view this listener is attached to.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPageClick((PageSliderPageView) v);
        }
    };

    public abstract void onPageClick(PageSliderPageView pageView);

}
