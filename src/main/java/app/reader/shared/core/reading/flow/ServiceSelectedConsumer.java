/*
 * Switches the view to the chosen service and, if an article is shown, reloads it in full. With no
 * article bound yet, only the service is stored.
 */
package app.reader.shared.core.reading.flow;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.core.events.ServiceSelectedEvent;
import io.reactivex.functions.Consumer;

/** Another account was chosen: the article is fetched again for it. */
public class ServiceSelectedConsumer implements Consumer<ServiceSelectedEvent> {
    public final ArticleDetailsView view;

    public ServiceSelectedConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(ServiceSelectedEvent event) {
        view.service = event.service;
        if (view.article != null) {
            view.getFullArticle();
        }
    }
}
