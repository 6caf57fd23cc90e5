/*
 * Binds the section header rows that BaseViewHolderFactory creates for view type 18, the type
 * RssToggleModel reports, and adds a menu action icon when that model asks for one.
 */
package app.feed.holder;

import android.view.View;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.theheraldeedition.android.R;

import app.feed.model.RssToggleModel;
import app.reader.android.core.ui.feed.holders.HeaderViewHolder;
import app.reader.android.core.ui.feed.listeners.FeedListener;
import app.reader.android.core.ui.feed.models.SectionModel;
import app.reader.android.core.ui.feed.preview.ArticlePreviewLayoutManager;
import app.reader.android.core.ui.reading.ReadingView;
import pdf.source.PdfSource;

public final class SectionHeaderHolder extends HeaderViewHolder {
    public SectionHeaderHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Service service, SectionModel model, FeedListener listener, PdfSource callbacks, ArticlePreviewLayoutManager articlePreviewLayoutManager, ReadingView.Mode mode) {
        // The header is always bound from the section type first. Only RssToggleModel rows then
        // set the action icon, passing the menu drawable when menuVisible is true and 0 otherwise;
        // other section models leave it untouched.
        bindHeader(model.type, listener);
        if (model instanceof RssToggleModel) {
            setActionIcon(!((RssToggleModel) model).menuVisible ? 0 : R.drawable.ic_menu_24dp);
        }
    }
}
