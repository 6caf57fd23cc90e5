/*
 * Parses a colour string with Color.parseColor and falls back to the app's main green colour
 * resource.
 */
package app.reader.shared.core.reading.flow.helpers;

import android.content.Context;
import android.graphics.Color;

import com.evsanor.theheraldeedition.android.R;

public class ArticleViewHelper {
    /** The colour written as #rrggbb, or the app's green when there is none. */
    public static int parseColor(String color, Context context) {
        // Any RuntimeException from the parse gives the fallback; for example "#00ff00" parses,
        // while "green2" falls back to the green resource.
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return context.getResources().getColor(R.color.pressreader_main_green);
        }
    }
}
