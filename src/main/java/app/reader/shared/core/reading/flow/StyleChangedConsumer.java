/*
 * Reapplies the view's text styles whenever a style-change event arrives; the event carries no
 * data, so every event causes a full restyle.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.reading.flow.views.TextStyler;
import io.reactivex.functions.Consumer;

public class StyleChangedConsumer implements Consumer<TextStyler.StyleChangedEvent> {
    public final ArticleDetailsView view;

    public StyleChangedConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(TextStyler.StyleChangedEvent event) {
        view.applyTextViewStyles();
    }
}
