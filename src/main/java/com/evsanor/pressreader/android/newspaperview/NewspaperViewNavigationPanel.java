package com.evsanor.pressreader.android.newspaperview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.catalog.calendar.IssueDatesLoader;
import com.evsanor.pressreader.android.common.util.AndroidUtils;
import com.evsanor.pressreader.android.core.events.PageViewEvent;
import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.CalendarView;
import com.evsanor.theheraldeedition.android.R;

/**
 * The reader's navigation panel beside the pages (tablets) or in the drawer: the title, search,
 * the calendar of issues and the reader's actions, each posted as a PageViewEvent. Beside the
 * pages it slides with them: its position is how much of it shows, from 0 to 1.
 */
public class NewspaperViewNavigationPanel extends LinearLayout {
    private static final PageViewEvent.Action[] ACTIONS = {PageViewEvent.Action.PageView, PageViewEvent.Action.TextView,
            PageViewEvent.Action.Radio, PageViewEvent.Action.Favorites, PageViewEvent.Action.Font,
            PageViewEvent.Action.FontIncrease, PageViewEvent.Action.FontDecrease, PageViewEvent.Action.More};
    private static final int[] LABELS = {R.string.action_page_view, R.string.action_text_view, R.string.btn_listen,
            R.string.action_favorite, R.string.btn_font_size, R.string.action_font_increase, R.string.action_font_decrease,
            R.string.btn_more};

    public boolean flinging;
    public boolean touching;
    public final View[] actionViews = new View[ACTIONS.length];
    private final TextView title;
    private final SearchView searchView;
    private final CalendarView calendarView;
    private boolean autoScroll = true;
    /** Loads the dates of the title's issues for the calendar. */
    private IssueDatesLoader issueDatesLoader;

    public NewspaperViewNavigationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        title = new TextView(context);
        title.setTextSize(20);
        title.setTextColor(0xFF212121);
        title.setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.Title));
        addView(title);
        searchView = new SearchView(context, null);
        addView(searchView);
        for (int i = 0; i < ACTIONS.length; i++) {
            Button button = new Button(context);
            button.setText(LABELS[i]);
            button.setOnClickListener(PageViewEvent.poster(ACTIONS[i]));
            actionViews[i] = button;
            addView(button);
        }
        calendarView = new CalendarView(context, null);
        addView(calendarView);
    }

    public void setItem(LibraryIssue issue) {
        setTitle(issue.getTitle());
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public CalendarView getCalendarView() {
        return calendarView;
    }

    public void setIssueDatesLoader(IssueDatesLoader loader) {
        issueDatesLoader = loader;
    }

    public View getMoreView() {
        return actionViews[ACTIONS.length - 1];
    }

    public void setActionVisibility(PageViewEvent.Action action, boolean visible) {
        for (int i = 0; i < ACTIONS.length; i++) {
            if (ACTIONS[i] == action) {
                actionViews[i].setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    public void setIsFavorite(boolean favorite) {
        actionViews[3].setSelected(favorite);
        ((Button) actionViews[3]).setText(favorite ? R.string.action_favorite_remove : R.string.action_favorite);
    }

    /** In page mode the page view action is the current one, else the text view's. */
    public void setPageMode(boolean pageMode) {
        actionViews[0].setSelected(pageMode);
        actionViews[1].setSelected(!pageMode);
    }

    public int getMaxWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDimensionPixelSize(R.dimen.newspaper_view_navigation_panel_width);
    }

    public void setAutoScrollEnabled(boolean enabled) {
        autoScroll = enabled;
    }

    /** Shows the part of the panel that the position (0 to 1) gives. */
    public void scrollToPosition(float position) {
        setTranslationX(-(1 - Math.max(0, Math.min(1, position))) * getMaxWidth());
    }

    /** Moves the panel with the pages. */
    public void scrollByOffset(float offset) {
        if (autoScroll && !touching) {
            setTranslationX(Math.max(-getMaxWidth(), Math.min(0, getTranslationX() + offset)));
        }
    }

    /** A touch let go: the panel settles open or closed, whichever is nearer. */
    public void onTouchFinished() {
        setOpened(getTranslationX() > -getMaxWidth() / 2f);
    }

    public void setOpened(boolean opened) {
        setTranslationX(opened ? 0 : -getMaxWidth());
    }

    /** Opens or closes the panel after the delay. */
    public void show(boolean opened, int delay) {
        AndroidUtils.getMainHandler().postDelayed(() -> setOpened(opened), delay);
    }
}
