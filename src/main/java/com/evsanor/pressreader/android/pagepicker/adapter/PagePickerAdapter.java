/*
 * Lists the issue's layout pages, one TextView row per page, and gives each row the page's number
 * as its id. PagePickerPopup hands that id to its listener.
 */
package com.evsanor.pressreader.android.pagepicker.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsanor.pressreader.android.common.util.AndroidUtils;
import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.core.layout.Page;

import java.util.ArrayList;
import java.util.List;

/** The issue's pages to pick from: label, section and headline of each. */
public class PagePickerAdapter extends BaseAdapter {
    private final List<Page> pages;

    public PagePickerAdapter(LibraryIssue issue) {
        // Without a layout the list is empty, and the picker shows no rows.
        pages = issue.layout != null ? issue.layout.getPages() : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Page getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The page number, not the position: the row at position 0 has id 1 when the first page is
        // numbered 1.
        return pages.get(position).number;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Page page = pages.get(position);
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int padding = AndroidUtils.dpToPx(10);
        text.setPadding(padding, padding, padding, padding);
        // Label A1, section News and headline X give "A1  News - X", with two spaces after the
        // label.
        text.setText(page.label + "  " + page.section + " - " + page.headline);
        return text;
    }
}
