/*
 * Marks on the device the pages that the server reports as read, then refreshes the page slider so
 * the marks show. An empty list still runs both steps.
 */
package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.core.issues.PageReadAction;
import com.evsanor.pressreader.android.core.layout.IssueLayout;
import com.evsanor.pressreader.android.core.layout.Page;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/** The server's reading state of the issue: its pages read are marked on the device too. */
public class ReadingStateConsumer implements Consumer<List<Integer>> {
    private final NewspaperView view;
    private final IssueLayout layout;

    public ReadingStateConsumer(NewspaperView view, IssueLayout layout) {
        this.view = view;
        this.layout = layout;
    }

    @Override
    public void accept(List<Integer> read) throws Exception {
        List<Page> pages = new ArrayList<>();
        // A number for which the layout returns no page is skipped, so no null reaches the read
        // action.
        for (int number : read) {
            if (layout.getPage(number) != null) {
                pages.add(layout.getPage(number));
            }
        }
        // Marking comes before the slider refresh so that the refresh reads the new state.
        new PageReadAction(view.issue, true, pages).run();
        new ReadingStateSavedAction(view).run();
    }
}
