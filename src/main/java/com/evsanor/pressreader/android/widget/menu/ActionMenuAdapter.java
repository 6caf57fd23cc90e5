/*
 * Feeds ActionMenuItems to a list and draws each one as a single padded TextView. Only items of
 * type 0 are enabled, so other entries, such as type-1 headers, can't be clicked.
 */
package com.evsanor.pressreader.android.widget.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsanor.pressreader.android.common.util.AndroidUtils;

import java.util.List;

/** Shows the entries of an action menu: headers in bold, items with their icon and value. */
public class ActionMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<ActionMenuItem> items;

    public ActionMenuAdapter(Context context, List<ActionMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ActionMenuItem getItem(int position) {
        // Returns the ActionMenuItem itself, which ActionMenuPopup casts on each click.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).type == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionMenuItem item = items.get(position);
        TextView text = new TextView(context);
        int padding = AndroidUtils.dpToPx(12);
        text.setPadding(padding, padding, padding, padding);
        // With a value the row reads the title, a colon and the value; without one it shows just
        // the title.
        text.setText(item.value != null ? item.title + ": " + item.value : item.title);
        text.setTypeface(item.type == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The icon and the text share the 12dp padding, and an icon of 0 draws nothing.
        text.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        text.setCompoundDrawablePadding(padding);
        return text;
    }
}
