/*
 * Base class for article views. Its public fields hold the shown article, the key of its source,
 * the chosen picture and the image loader, all set from outside. Subclasses name their layout
 * resource through getLayoutId.
 */
package com.evsanor.pressreader.android.reading.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.reader.shared.core.data.content.Article;
import app.reader.shared.core.data.content.ArticleBlock;

/** A view of one article: the article, where it was opened from and its chosen picture. */
public abstract class ArticleLayoutBase extends FrameLayout {
    public Article article;
    public String sourceKey;
    public ArticleBlock selectedBlock;
    /** The server of the article's pictures; none means their own URLs. */
    public Object imageLoader;

    public ArticleLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getLayoutId();
}
