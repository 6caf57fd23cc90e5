/*
 * A frame view that carries the chosen account in its owner object. The owner is created once with
 * the view and is never replaced, because the field is final.
 */
package app.news.android.base.display.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.evsanor.pressreader.android.core.Service;

/** Shows which account an issue is ordered with; owner holds the choice. */
public class ServiceSelectionView extends FrameLayout {
    public final Owner owner = new Owner();

    public ServiceSelectionView(Context context) {
        super(context);
    }

    public static class Owner {
        public Service selectedService;
    }
}
