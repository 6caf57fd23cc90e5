/*
 * Rebuilds one headline row per related article on each bind; a tap opens the story and a long tap
 * selects it through the Listener. The view hides itself when the list is empty.
 */
package com.evsanor.pressreader.android.reading.nativeflow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.reader.shared.core.data.content.Article;

/** The stories related to the article, one row each; a tap opens one. */
public class RelatedStoriesView extends LinearLayout {
    public RelatedStoriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bind(List<Article> articles, int width, Listener listener) {
        removeAllViews();
        for (Article article : articles) {
            TextView row = new TextView(getContext());
            row.setText(article.getHeadlineBlock().text);
            // Without a unit, setTextSize reads 17 as sp, so the size follows the user's font
            // scale.
            row.setTextSize(17);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setOnClickListener(v -> listener.onArticleOpened(article, v));
            row.setOnLongClickListener(v -> {
                listener.onArticleSelected(article);
                // Returning true consumes the long press, so the row's click does not also fire.
                return true;
            });
            addView(row);
        }
        // For an empty list the old rows are already removed and the view goes GONE, taking up no
        // space.
        setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public interface Listener {
        void onArticleSelected(Article article);

        void onArticleOpened(Article article, View v);
    }
}
