/*
 * Makes the article body a vertical LinearLayout whose TextView children answer a long press with
 * a two-row share dialog, and the row picked goes to the listener as a ShareType. Call setListener
 * after the children are added, because only the TextViews present at that moment get the
 * long-press handler.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.theheraldeedition.android.R;

import app.reader.shared.core.reading.flow.ArticleTextListener;
import app.reader.shared.core.sharing.ShareType;

/** The article's body: its blocks and pictures; a long press on the text offers to copy or e-mail it. */
public class ArticleText extends LinearLayout {
    private ArticleTextListener listener;
    private TextView[] articleViews = {};

    public ArticleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(ArticleTextListener listener) {
        this.listener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                // A TextView added after this call gets no handler, so call setListener again when
                // the body is rebuilt.
                getChildAt(i).setOnLongClickListener(this::share);
            }
        }
    }

    /** The title, subtitle, byline and copyright that belong to the text. */
    public void setArticleViews(TextView title, TextView subtitle, TextView byline, TextView copyright) {
        articleViews = new TextView[] {title, subtitle, byline, copyright};
    }

    private boolean share(View v) {
        // Row 0 becomes ShareType.values()[0] and row 1 becomes [1], so the two strings must
        // follow the enum's order.
        new AlertDialog.Builder(getContext())
                .setItems(new CharSequence[] {getContext().getString(R.string.share_copy), getContext().getString(R.string.share_email)},
                        (dialog, which) -> listener.onShare(ShareType.values()[which]))
                .show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }
}
