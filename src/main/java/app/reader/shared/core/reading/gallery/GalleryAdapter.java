/*
 * Pager adapter with one page per image block. Each page is a new ImageView that Glide loads from
 * the full image URL, which AccountApi builds from imageLoader and the block.
 */
package app.reader.shared.core.reading.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.evsanor.pressreader.android.reading.simple.ArticleGallery;

import java.util.List;

import app.account.api.AccountApi;
import app.reader.shared.core.data.content.ArticleBlock;

/** One page of the gallery for each picture of the article. */
public class GalleryAdapter extends PagerAdapter {
    public final ArticleGallery gallery;
    public final List<ArticleBlock> images;
    public final Object imageLoader;

    public GalleryAdapter(ArticleGallery gallery, List<ArticleBlock> images, Object imageLoader) {
        this.gallery = gallery;
        this.images = images;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // The list is read live, so the pager must be told of any change through
        // notifyDataSetChanged.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The ImageView itself is returned as the page key, so isViewFromObject compares by
        // identity, and destroyItem can cast it back to a View and remove it.
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(image);
        // Glide.with(image) ties the load to the lifecycle of the screen that holds the view.
        Glide.with(image).load(AccountApi.getFullImageUrl(imageLoader, images.get(position))).into(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
