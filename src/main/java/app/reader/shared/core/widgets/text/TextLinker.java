/*
 * Turns the web and e-mail addresses in a text view's text into tappable links, using the
 * platform's Linkify.
 */
package app.reader.shared.core.widgets.text;

import android.text.util.Linkify;
import android.widget.TextView;

public class TextLinker {
    /** Web addresses and e-mail addresses in the text become links. */
    public static void linkify(TextView view) {
        // Only these two masks are passed, so other patterns such as phone numbers stay plain
        // text.
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }
}
