/*
 * A ViewPager that pages through the article's pictures over an opaque black background (ARGB
 * 0xFF000000), which the constructor sets.
 */
package com.evsanor.pressreader.android.reading.simple;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The article's pictures one at a time, swiped through. */
public class ArticleGallery extends ViewPager {
    public ArticleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }
}
