package app.reader.shared.core.data.content;

/** A block of an article's text; type 1 is a paragraph set apart, 2 a subtitle, others body text. */
public class TextBlock {
    public String text;
    public int type;

    public TextBlock(String text, int type) {
        this.text = text;
        this.type = type;
    }
}
