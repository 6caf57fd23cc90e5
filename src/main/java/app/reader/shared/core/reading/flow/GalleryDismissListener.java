/*
 * Clears the gallery's adapter when its dialog is dismissed, which drops the pages and the image
 * list they hold.
 */
package app.reader.shared.core.reading.flow;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.reading.simple.ArticleGallery;

/** The closed gallery lets its pictures go. */
public class GalleryDismissListener implements DialogInterface.OnDismissListener {
    public final ArticleGallery gallery;

    public GalleryDismissListener(ArticleGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        gallery.setAdapter(null);
    }
}
