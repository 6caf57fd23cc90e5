/*
 * A Glide transformation that scales a bitmap to fit whole inside the target size, keeping its
 * shape. All instances are equal and share one cache key, so Glide can reuse results in memory and
 * on disk.
 */
package app.reader.shared.core.data.images.transform.filters;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Fits an outside picture whole into its frame. */
public class ExternalImageTransformation extends BitmapTransformation {
    private static final String ID = "ExternalImageTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: 400 by 200 into 100 by 100 gives 100 by 50; nothing is cut, and the frame may
        // show space beside the picture.
        return TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // These ID bytes form the disk cache key; they differ from the cover transformation's, so
        // their cached bitmaps never mix.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        // Glide compares transformations to match cache entries, so equals and hashCode must agree
        // with the cache key.
        return o instanceof ExternalImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
