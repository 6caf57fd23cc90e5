/*
 * Builds a modal popup list, 280dp wide, that routes each click to the clicked ActionMenuItem's
 * own listener.
 */
package com.evsanor.pressreader.android.widget;

import android.content.Context;

import androidx.appcompat.widget.ListPopupWindow;

import com.evsanor.pressreader.android.common.util.AndroidUtils;
import com.evsanor.pressreader.android.widget.menu.ActionMenuItem;

/** A dropdown of action menu entries: a click on an item goes to the item's listener. */
public class ActionMenuPopup extends ListPopupWindow {
    public ActionMenuPopup(Context context) {
        super(context);
    }

    public static ActionMenuPopup create(Context context) {
        ActionMenuPopup popup = new ActionMenuPopup(context);
        popup.setModal(true);
        popup.setWidth(AndroidUtils.dpToPx(280));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The cast needs an adapter whose items are ActionMenuItems, which ActionMenuAdapter
            // provides.
            ActionMenuItem item = (ActionMenuItem) parent.getItemAtPosition(position);
            // An item without a listener ignores the click, and nothing here closes the popup
            // after a click.
            if (item.listener != null) {
                item.listener.onItemClick(view, item, position);
            }
        });
        return popup;
    }
}
