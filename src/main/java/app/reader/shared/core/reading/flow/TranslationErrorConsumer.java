/*
 * Handles a failed translation: hides the listener's progress, clears the translated language and
 * shows a short failure toast. The shown article is not replaced.
 */
package app.reader.shared.core.reading.flow;

import android.widget.Toast;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;
import com.evsanor.theheraldeedition.android.R;

import io.reactivex.functions.Consumer;

/** No translation: the original stays and the reader is told. */
public class TranslationErrorConsumer implements Consumer<Throwable> {
    public final ArticleDetailsView view;

    public TranslationErrorConsumer(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void accept(Throwable error) {
        view.listener.showProgress(false);
        // Cleared so that TryAgainClickListener later rebinds without a translation.
        view.translatedLanguage = null;
        Toast.makeText(view.getContext(), R.string.translation_failed, Toast.LENGTH_SHORT).show();
    }
}
