/*
 * Wraps one row model for the adapter; the span size tells a two-column grid how wide the row is.
 */
package reader.app.core.common.ui.flow.items;

import reader.app.core.common.ui.flow.model.ItemModel;

/** A row of a two-column list. */
public class FlowItem {
    public final ItemModel model;

    public FlowItem(ItemModel model) {
        this.model = model;
    }

    /** The regular, sport and guest stories take one column; every other row the whole width. */
    public int getSpanSize() {
        int type = model.item.getViewType();
        // For example, 103, the lead after a header, gives 2.
        return type == 101 || type == 102 || type == 106 ? 1 : 2;
    }
}
