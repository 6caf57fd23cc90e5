/*
 * Draws one slider thumbnail itself. bind picks the page and its selection, and reload takes the
 * bitmap from the loader's shared cache or loads it on an io thread. show stores the result and
 * redraws. The width comes from the page's size at pageHeight, so a page change triggers a new
 * layout. A result that arrives after the view was bound to another page is dropped.
 */
package com.evsanor.pressreader.android.pageslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.theheraldeedition.android.R;

import app.orders.model.Page;
import app.orders.render.PdfPageRenderer;
import app.pageloader.PageBitmapLoader;
import app.pageloader.PageLoader;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** One page's thumbnail in the page slider: its bitmap, or a placeholder until that is loaded. */
public class PageSliderPageView extends View {
    /** The height at which the slider measures its pages. */
    public static int pageHeight = ServiceLocator.instance.context.getResources()
            .getDimensionPixelSize(R.dimen.slider_item_image_height);

    public PageLoader loader;
    public Page page;
    public boolean placeholderShown = true;
    public Bitmap bitmap;
    private Disposable loading;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PageSliderPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page (none when null), marked when it is the current one. */
    public void bind(PageLoader loader, Page page, Page current) {
        this.loader = loader;
        // Compared by identity: rebinding the same page object keeps its bitmap. A new page resets
        // to the placeholder and lays out again, since the width depends on the page.
        if (page != this.page) {
            this.page = page;
            bitmap = null;
            placeholderShown = true;
            requestLayout();
        }
        // Selection uses equals, so a different object for the same page still marks it current.
        setSelected(page != null && page.equals(current));
        if (page != null) {
            reload(false, false);
        }
        invalidate();
    }

    /**
     * Shows the page's cached thumbnail and loads it again unless the cached one is final;
     * refresh forgets the cached one first, animate fades the loaded one in.
     */
    public void reload(boolean refresh, final boolean animate) {
        final Page target = page;
        PageLoader.CacheEntry entry;
        // The cache is shared through the loader, so reads and removals lock on it.
        synchronized (loader.bitmapCache) {
            entry = refresh ? loader.bitmapCache.remove(target) : loader.bitmapCache.get(target);
        }
        // After a refresh the removed entry is not shown. An unfinished cached entry is shown
        // first and then loaded again.
        if (entry != null && !refresh) {
            show(entry);
            if (entry.loaded) {
                return;
            }
        }
        // One load per view: the previous load is cancelled before a new one starts.
        if (loading != null) {
            loading.dispose();
        }
        loading = Single.create(new PageBitmapLoader(loader, target, loader.thumbnailHeight))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    // page may have changed during the load; a result for another page is ignored.
                    if (loaded.page == page) {
                        show(loaded);
                        if (animate) {
                            setAlpha(0f);
                            animate().alpha(1f);
                        }
                    }
                }, Throwable::printStackTrace);
        // Added to the loader's disposables, so the load ends when they are disposed.
        loader.disposables.add(loading);
    }

    private void show(PageLoader.CacheEntry entry) {
        bitmap = entry.bitmap;
        // A failed entry keeps the placeholder even if it carries a bitmap; onDraw then paints
        // that bitmap over the placeholder colour.
        placeholderShown = entry.failed || bitmap == null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is the page's width at pageHeight, or 0 by 0
        // when there is no page.
        int width = page == null ? 0 : PdfPageRenderer.decodeSize(page.source.getDocument(), page.number, 0, pageHeight).outWidth;
        setMeasuredDimension(width, page == null ? 0 : pageHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        if (placeholderShown || bitmap == null) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.slider_placeholder));
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
        if (isSelected()) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            // 3 dp: a density of 2.0 gives a 6 px stroke.
            frame.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
            frame.setColor(ContextCompat.getColor(getContext(), R.color.slider_current));
            canvas.drawRect(bounds, frame);
        }
    }
}
