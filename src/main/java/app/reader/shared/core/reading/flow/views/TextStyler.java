/*
 * Static helpers that set colour, typeface and size on the article view's text views.
 */
package app.reader.shared.core.reading.flow.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/** The styles of the article view's texts; a StyleChangedEvent on the bus has them applied again. */
public class TextStyler {
    /**
     * Any of the four views may be null and is then skipped. Sizes are in sp, so they follow the
     * user's font scale. The body only gets a colour; its size and typeface stay as they were.
     */
    public static void applyArticleStyles(TextView title, TextView subtitle, TextView byline, TextView body) {
        if (title != null) {
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.SERIF, Typeface.BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        if (subtitle != null) {
            subtitle.setTextColor(Color.DKGRAY);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        if (byline != null) {
            applySecondaryStyle(byline);
        }
        if (body != null) {
            body.setTextColor(0xFF212121);
        }
    }

    /**
     * Unlike applyArticleStyles, this needs a non-null view.
     */
    public static void applyOnImageStyle(TextView view) {
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.SERIF, Typeface.BOLD);
    }

    public static void applySecondaryStyle(TextView view) {
        if (view != null) {
            view.setTextColor(Color.GRAY);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
    }

    public static void applySourceTitleStyle(TextView view) {
        view.setTextColor(Color.BLACK);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Empty marker event; its arrival is the whole message.
     */
    public static class StyleChangedEvent {
    }
}
