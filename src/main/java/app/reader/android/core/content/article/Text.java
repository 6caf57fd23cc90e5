/*
 * Wraps one string that is fixed at construction.
 */
package app.reader.android.core.content.article;

/** A text of an article: its title, byline or a caption. */
public class Text {
    public final String text;

    public Text(String text) {
        this.text = text;
    }
}
