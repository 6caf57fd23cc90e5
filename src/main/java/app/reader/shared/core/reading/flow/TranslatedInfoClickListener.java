/*
 * Shows a long toast explaining the translation when the info control is tapped, using the view's
 * context; the view's state is neither read nor changed.
 */
package app.reader.shared.core.reading.flow;

import android.view.View;
import android.widget.Toast;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;
import com.evsanor.theheraldeedition.android.R;

/** Tells how the translation was made. */
public class TranslatedInfoClickListener implements View.OnClickListener {
    public final ArticleDetailsView view;

    public TranslatedInfoClickListener(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(view.getContext(), R.string.translated_info, Toast.LENGTH_LONG).show();
    }
}
