/*
 * On a tap, asks the view's listener to continue reading the view's current article; the tap is
 * dropped when no listener is set.
 */
package app.reader.shared.core.reading.flow;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

import app.reader.shared.core.data.content.ArticleLink;

public class ReadMoreClickListener implements View.OnClickListener {
    public final ArticleDetailsView view;
    public final ArticleLink link;

    public ReadMoreClickListener(ArticleDetailsView view, ArticleLink link) {
        this.view = view;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onContinueReading(view.article);
        }
    }
}
