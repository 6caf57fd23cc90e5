/*
 * Wraps a VmModel as a feed item of view type 1002, which BaseViewHolderFactory renders with a
 * DownloadedView.
 */
package app.feed.model;

import app.reader.android.core.startup.downloads.model.VmModel;
import app.reader.android.core.ui.feed.models.FeedItem;

public final class DownloadedFeedModel implements FeedItem {
    public final VmModel vmModel;

    public DownloadedFeedModel(VmModel vmModel) {
        this.vmModel = vmModel;
    }

    @Override
    public long getItemId() {
        // The id is the identity hash widened to long, so it belongs to this wrapper instance
        // rather than to the VmModel.
        return (long) hashCode();
    }

    @Override
    public int getViewType() {
        return 1002;
    }

    @Override
    public String getItemKey() {
        return null;
    }
}
