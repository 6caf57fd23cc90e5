/*
 * When another account is selected, the feed's translation language is cleared, the translation
 * disclaimer is hidden and the feed is reloaded.
 */
package reader.app.core.common.ui.flow.actions;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;

import app.core.events.ServiceSelectedEvent;
import io.reactivex.functions.Consumer;

/** Another account: the feed is loaded again for it, in its original language. */
public class TranslationListener implements Consumer<ServiceSelectedEvent> {
    private final HomeFeedView view;

    public TranslationListener(HomeFeedView view) {
        this.view = view;
    }

    @Override
    public void accept(ServiceSelectedEvent event) {
        // Cleared first, because FlowAdapter.reload reads the language when it starts.
        view.adapter.translationState.translatedLanguageIso = null;
        view.translationDisclaimerView.setVisibility(View.GONE);
        view.reloadWithCallback(null);
    }
}
