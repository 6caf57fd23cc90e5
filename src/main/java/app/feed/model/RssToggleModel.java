/*
 * RSS section model of view type 18. SectionHeaderHolder reads its mutable menuVisible flag on
 * bind to choose between the menu icon and 0.
 */
package app.feed.model;

import app.reader.android.core.ui.feed.models.SectionModel;

public final class RssToggleModel extends SectionModel {
    public boolean menuVisible;

    public RssToggleModel(boolean menuVisible) {
        super(SectionModel.Type.RSS);
        this.menuVisible = menuVisible;
    }

    @Override
    public int getViewType() {
        return 18;
    }
}
