/*
 * Inflates page_view_toolbar into itself and wires each control to post its PageViewEvent, so the
 * toolbar holds no reader state of its own. Callers show or hide the whole toolbar or just its top
 * or bottom row, and keep the page mode button in step with the mode. The thumbnails button is the
 * one control that acts directly: it opens the page slider found in the window's view tree and
 * hides the toolbar.
 */
package com.evsanor.pressreader.android.newspaperview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.events.PageViewEvent;
import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.pageslider.PageSliderView;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.theheraldeedition.android.R;

/**
 * The reader's controls over the pages: at the top the title (it opens the navigation) and
 * search, at the bottom the page mode, the page picker, the page slider, the text view, listen and more. Each control
 * posts its PageViewEvent.
 */
public class PageViewToolbar extends RelativeLayout {
    private final View top;
    private final View bottom;
    private final TextView title;
    private final Button pageMode;
    private final View menu;

    public PageViewToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.page_view_toolbar, this, true);
        top = findViewById(R.id.tools_top);
        bottom = findViewById(R.id.tools_bottom);
        title = findViewById(R.id.tools_title);
        pageMode = findViewById(R.id.tools_page_mode);
        menu = findViewById(R.id.tools_menu);
        title.setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.Title));
        // The menu button posts Title just as the title does. showMenuButton only ever makes it
        // visible; nothing here hides it again.
        menu.setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.Title));
        pageMode.setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.PageMode));
        findViewById(R.id.tools_pages).setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.PageSlider));
        findViewById(R.id.tools_switch_to_sf).setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.TextView));
        findViewById(R.id.tools_listen).setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.Radio));
        findViewById(R.id.tools_more).setOnClickListener(PageViewEvent.poster(PageViewEvent.Action.More));
        findViewById(R.id.tools_thumbnails).setOnClickListener(v -> {
            // The page slider opens over the pages in the toolbar's place; back closes it.
            PageSliderView slider = getRootView().findViewById(R.id.pageSlider);
            slider.setOpened(true);
            setVisible(false);
        });
    }

    public void setItem(LibraryIssue issue) {
        setTitle(issue.getTitle());
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public SearchView getSearchView() {
        // Looked up on every call rather than kept in a field; tools_search must be in the layout,
        // or this returns null.
        return findViewById(R.id.tools_search);
    }

    public void showMenuButton() {
        menu.setVisibility(VISIBLE);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopVisibility(boolean visible) {
        top.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomVisibility(boolean visible) {
        bottom.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDoublePageVisibility(boolean visible) {
        pageMode.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The page mode button offers the other mode. */
    public void setDoublePage(boolean doublePage) {
        pageMode.setText(doublePage ? R.string.page_mode_single : R.string.page_mode_double);
    }

    public void setDoublePageSelected(boolean selected) {
        pageMode.setSelected(selected);
        // Selection and label move together: selected true marks the button and labels it with the
        // single page mode.
        setDoublePage(selected);
    }
}
