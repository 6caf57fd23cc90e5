/*
 * Holds the views of one slider item: two page views, their section markers and dividers, and
 * three section labels, one per page and one combined. Its helpers set a label's text, alignment
 * and ellipsis by reading direction and show a page's label only where a new section starts in
 * reading order.
 */
package app.pageloader;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.pageslider.PageSliderPageView;
import com.evsanor.theheraldeedition.android.R;

import app.account.api.AccountApi;
import app.orders.model.Page;

public class PageViewHolder extends RecyclerView.ViewHolder {

    public PageSliderPageView leftPage;
    public PageSliderPageView rightPage;
    public View leftSection;
    public View rightSection;

    public View leftDivider;
    public View rightDivider;

    public final TextView sectionTitle;
    public final TextView sectionTitleDouble;
    public final TextView sectionTitleRight;

    public PageItem item;

    public PageViewHolder(View v) {
        super(v);
        sectionTitle = v.findViewById(R.id.txtSection);
        sectionTitleRight = itemView.findViewById(R.id.txtSectionRight);
        sectionTitleDouble = itemView.findViewById(R.id.txtSectionDouble);
        leftPage = itemView.findViewById(R.id.pageView);
        rightPage = itemView.findViewById(R.id.pageViewRight);
        leftSection = itemView.findViewById(R.id.sectionLeft);
        rightSection = itemView.findViewById(R.id.sectionRight);
        leftDivider = itemView.findViewById(R.id.dividerLeft);
        rightDivider = itemView.findViewById(R.id.dividerRight);
    }

    /**
     * For a right-to-left source the label aligns right and is cut at the start, unless the title
     * holds a right-to-left character, in which case it is cut at the end like left-to-right text.
     */
    public static void bindSectionTitle(Page p, TextView txtSectionTitle) {
        TextUtils.TruncateAt ellipsize = p.source.isRightToLeft()
                ? TextUtils.TruncateAt.START : TextUtils.TruncateAt.END;

        int gravity = Gravity.NO_GRAVITY;
        if (p.source.isRightToLeft()) {
            gravity = Gravity.RIGHT;
        }

        String title = p.sectionTitle;
        if (p.source.isRightToLeft()) {
            boolean hasRTLChars = false;
            for (int i = 0; i < title.length(); i++) {
                final byte dir = Character.getDirectionality(title.charAt(i));
                if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                        || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                        || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                    hasRTLChars = true;
                    ellipsize = TextUtils.TruncateAt.END;
                }
                if (hasRTLChars)
                    break;
            }
        }

        if (txtSectionTitle.getGravity() != gravity)
            txtSectionTitle.setGravity(gravity);

        if (!ellipsize.equals(txtSectionTitle.getEllipsize())) {
            txtSectionTitle.setEllipsize(ellipsize);
        }

        txtSectionTitle.setText(title);
    }

    /**
     * The label is hidden when section titles are off, the page is absent, or its title is just
     * its page number.
     */
    public void bindPageLabel(Page p, TextView txtSectionTitle) {
        if (!AccountApi.isSectionTitlesEnabled() || p == null || String.valueOf(p.number).equals(p.sectionTitle)) {
            txtSectionTitle.setVisibility(View.INVISIBLE);
            return;
        }

        bindSectionTitle(p, txtSectionTitle);

        // The page read before this one is the next page for right-to-left sources and the
        // previous one otherwise; a shared title hides the label. Example: left-to-right pages 3
        // and 4 both titled Sports show the label on page 3 only, provided page 2 differs.
        final Page next = p.source.isRightToLeft() ? p.getNextPage() : p.getPreviousPage();
        if (next != null && next.sectionTitle.equals(p.sectionTitle)) {
            txtSectionTitle.setVisibility(View.INVISIBLE);
        } else {
            txtSectionTitle.setVisibility(View.VISIBLE);
        }
    }
}
