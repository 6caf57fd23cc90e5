/*
 * Describes one section of the page slider: a range of page numbers with a display title built
 * from the first page's label and section name. The loader looks up a page's section by testing
 * the page number against the range's first and last entries.
 */
package app.pageloader;

import android.text.TextUtils;

import com.evsanor.theheraldeedition.android.R;

import com.evsanor.pressreader.android.di.ServiceLocator;
import app.orders.model.Page;

public class PageGroup {
            public final String title;
            public final int[] pageNumbers;
            public Page firstPage;
            public int sortOrder;
            public boolean expanded;

            /**
             * Example: label A3 and section Sports give A3 Sports, or Sports A3 for a
             * right-to-left source; an empty label falls back to the page number, and a section
             * title equal to the page number is replaced by the localized page word.
             */
            public PageGroup(Page firstPage, int[] ranges) {
                this.firstPage = firstPage;
                pageNumbers = ranges;
                String label = firstPage.label;
                if (TextUtils.isEmpty(label)) {
                    label = String.valueOf(firstPage.number);
                }

                String section = !TextUtils.isEmpty(firstPage.sectionTitle) && !firstPage.sectionTitle.equals(String.valueOf(firstPage.number))
                        ? firstPage.sectionTitle : ServiceLocator.instance.context.getString(R.string.btn_page);

                if (firstPage.source.isRightToLeft()) {
                    title = section + " " + label;
                } else {
                    title = label + " " + section;
                }
            }

            /**
             * Expects a non-empty range; a range of one entry covers exactly one page.
             */
            public boolean containsPage(Page page) {
                return page != null && page.number >= pageNumbers[0]
                        && page.number <= pageNumbers[pageNumbers.length - 1];
            }

            @Override
            public String toString() {
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }
                return super.toString();
            }
        }
