/*
 * Stacks the article's pictures in a vertical column and skips the selected one. Each picture is
 * sized to the given width and loaded with Glide from the URL that AccountApi builds for the
 * loader, and a tap is reported to the Listener.
 */
package com.evsanor.pressreader.android.reading.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import app.account.api.AccountApi;
import app.reader.shared.core.data.content.ArticleBlock;

/** The strip of the article's pictures that the text does not show; a tap opens one. */
public class ArticleImages extends LinearLayout {
    private Listener listener;

    public ArticleImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(List<ArticleBlock> images, ArticleBlock selected, Object imageLoader, int width) {
        removeAllViews();
        for (ArticleBlock block : images) {
            // Compared by identity, so only the very object passed as selected is skipped, not an
            // equal copy of it.
            if (block == selected) {
                continue;
            }
            ImageView image = new ImageView(getContext());
            // Keeps the aspect ratio with integer division: width 1080 and a 400×300 picture give
            // 1080*300/400 = 810. With no width or no size the height wraps the content.
            int height = width > 0 && block.size != null ? width * block.size.height / block.size.width : LayoutParams.WRAP_CONTENT;
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            image.setOnClickListener(v -> listener.onImageSelected(block));
            Glide.with(image).load(AccountApi.getImageUrl(imageLoader, block, width)).into(image);
        }
        // Hides the strip when the list was empty or every picture was skipped.
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public interface Listener {
        void onImageSelected(ArticleBlock block);
    }
}
