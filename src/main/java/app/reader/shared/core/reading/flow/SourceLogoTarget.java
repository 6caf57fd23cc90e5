/*
 * Glide target that replaces the source title's text with the loaded logo bitmap.
 */
package app.reader.shared.core.reading.flow;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;

/** The source's logo in place of its title. */
public class SourceLogoTarget extends CustomTarget<Bitmap> {
    public final ArticleDetailsView view;

    public SourceLogoTarget(ArticleDetailsView view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The bitmap becomes the bottom compound drawable at its intrinsic size, wrapped with the
        // view's resources for density scaling. The text is then cleared and the title margin set
        // to 0, so only the logo shows.
        view.sourceTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, new BitmapDrawable(view.getResources(), resource));
        view.sourceTitle.setText(null);
        ArticleDetailsView.setSourceTitleMargin(view, 0);
    }

    /**
     * Clearing the load does nothing, so the title is left as it is.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
