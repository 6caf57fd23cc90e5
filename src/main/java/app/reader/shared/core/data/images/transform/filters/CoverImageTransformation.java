/*
 * A Glide transformation that scales a bitmap to fill the target size and crops the overflow. All
 * instances are equal and share one cache key, so Glide can reuse results in memory and on disk.
 */
package app.reader.shared.core.data.images.transform.filters;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Fills the cover's frame, cut at the edges. */
public class CoverImageTransformation extends BitmapTransformation {
    private static final String ID = "CoverImageTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: 400 by 200 into 100 by 100 scales to 200 by 100, then cuts 50 pixels from each
        // side.
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // These ID bytes form the disk cache key; they differ from the other transformation's, so
        // their cached bitmaps never mix.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // Glide compares transformations to match cache entries, so equals and hashCode must agree
        // with the cache key.
        return o instanceof CoverImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
