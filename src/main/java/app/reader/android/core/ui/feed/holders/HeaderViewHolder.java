/*
 * Shows a section header from a SectionModel: bindHeader sets the default title for the section's
 * type and hides the action icon, then bind puts the model's own title over it when there is one.
 * setActionIcon shows or hides the icon on its own.
 */
package app.reader.android.core.ui.feed.holders;

import android.view.View;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.theheraldeedition.android.R;

import app.reader.android.core.ui.feed.listeners.FeedListener;
import app.reader.android.core.ui.feed.models.SectionModel;
import app.reader.android.core.ui.feed.preview.ArticlePreviewLayoutManager;
import app.reader.android.core.ui.reading.ReadingView;
import pdf.source.PdfSource;

/** A feed's section header (layout section_header): its title and an action icon. */
public class HeaderViewHolder extends BaseViewHolder<SectionModel> {
    private final TextView title;
    private final TextView action;

    public HeaderViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.header_title);
        action = view.findViewById(R.id.header_menu);
    }

    @Override
    public void bind(Service service, SectionModel model, FeedListener listener, PdfSource pdfSource,
            ArticlePreviewLayoutManager previewLayoutManager, ReadingView.Mode mode) {
        // Order matters: the default title goes first so a custom title can replace it; a null
        // title leaves the default showing.
        bindHeader(model.type, listener);
        if (model.title != null) {
            title.setText(model.title);
        }
    }

    public void bindHeader(SectionModel.Type type, FeedListener listener) {
        // Every type other than RSS gets the top news title.
        title.setText(type == SectionModel.Type.RSS ? R.string.feed_rss : R.string.feed_top_news);
        setActionIcon(0);
    }

    /** 0 hides the icon. */
    public void setActionIcon(int drawableRes) {
        // The text is cleared so the view shows only the icon, at its start edge.
        action.setText(null);
        action.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        // Example: setActionIcon(0) sets no drawable and removes the view from layout; any
        // drawable id shows it.
        action.setVisibility(drawableRes == 0 ? View.GONE : View.VISIBLE);
    }
}
