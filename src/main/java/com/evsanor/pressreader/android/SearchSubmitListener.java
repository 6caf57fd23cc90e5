/*
 * On a submitted query, shows the first page that holds the text, starting at the current page and
 * wrapping round, then highlights the matches and hides the keyboard.
 */
package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.search.SearchView;

/**
 * A search submitted: the reader shows the first page from the current one on (then from the
 * front) whose articles hold the text, the pages mark it, and the keyboard goes.
 */
public class SearchSubmitListener implements SearchView.Listener {
    private final NewspaperView view;

    public SearchSubmitListener(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void onQuerySubmitted(String query) {
        // The jump happens only when the layout is loaded and nothing on the pages already
        // matches; otherwise the reader stays on its page.
        if (view.issue.layout != null && view.renderView.getSearchMatches().isEmpty()) {
            int count = view.issue.layout.getPages().size();
            for (int i = 0; i < count; i++) {
                // Pages are numbered from 1: with 10 pages and page 8 current, the loop visits 8,
                // 9, 10, 1, 2 and so on up to 7.
                Page page = view.issue.layout.getPage((view.currentPage - 1 + i) % count + 1);
                if (mentions(page, query.trim())) {
                    view.issue.setCurrentPage(page.number);
                    view.showSelectedPage(page.number);
                    break;
                }
            }
        }
        // The highlight and the keyboard step run whether or not a page was found.
        view.updateSearchHighlight();
        view.inputMethodManager.hideSoftInputFromWindow(view.contentView.getWindowToken(), 0);
    }

    /**
     * Returns true as soon as one article on the page mentions the trimmed text.
     */
    private static boolean mentions(Page page, String text) {
        for (Article article : page.articles) {
            if (article.mentions(text)) {
                return true;
            }
        }
        return false;
    }
}
