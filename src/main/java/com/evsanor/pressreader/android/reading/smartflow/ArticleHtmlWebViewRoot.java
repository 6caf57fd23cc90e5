/*
 * A SmartFlowView that lists four text sizes in an AlertDialog and applies the picked size to the
 * inherited text view. It also declares the Listener through which the flow reports bookmarks,
 * comment counts, closing, listening, paging, mode and layout changes to its screen.
 */
package com.evsanor.pressreader.android.reading.smartflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.reading.SmartFlowView;

/** The text view of tablets, with one font size dialog. */
public class ArticleHtmlWebViewRoot extends SmartFlowView {
    public ArticleHtmlWebViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFontDialog() {
        String[] sizes = {"14", "18", "22", "26"};
        // which is the index of the tapped entry, so sizes[which] is its label, parsed as
        // scale-independent pixels: tapping the second entry sets 18 sp.
        new AlertDialog.Builder(getContext()).setItems(sizes,
                (dialog, which) -> text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(sizes[which]))).show();
    }

    /** What the flow tells the screen it is shown on. */
    public abstract static class Listener {
        public Listener() {
        }

        public abstract void onBookmarkChanged(String articleId, String bookmarkId);

        public abstract void onCommentsCountChanged(String articleId, int count);

        public abstract void onClosed();

        public abstract void onListen();

        public abstract void onPageChanged();

        public abstract void onModeChanged();

        public abstract void onShowArticleActions(Article article);

        public abstract void onLayoutUpdated();
    }
}
