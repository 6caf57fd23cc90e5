/*
 * Describes one action-menu entry for ActionMenuAdapter and ActionMenuPopup. Every field is final
 * except value, which can change after construction and is read again each time the adapter builds
 * the row.
 */
package com.evsanor.pressreader.android.widget.menu;

import android.view.View;

/** An entry of an action menu: a header (type 1) or an item (type 0) with its icon, title and value. */
public class ActionMenuItem {
    public final int type;
    public final int icon;
    public final String title;
    public final String subtitle;
    public final boolean checked;
    /**
     * May be null, in which case ActionMenuPopup does nothing on a click.
     */
    public final OnItemClickListener listener;
    /** The setting's state, shown beside the title. */
    public String value;

    public ActionMenuItem(int type, int icon, String title, String subtitle, OnItemClickListener listener) {
        // Items made with this constructor are unchecked.
        this(type, icon, title, subtitle, false, listener);
    }

    public ActionMenuItem(int type, int icon, String title, String subtitle, boolean checked, OnItemClickListener listener) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ActionMenuItem item, int position);
    }
}
