/*
 * Mutable pair of a tag's name and its colour, held as unparsed text.
 */
package app.reader.shared.core.reading.flow.tags;

/** A tag of an article: its name and the colour it is shown in. */
public class HashtagInfo {
    public String name;
    public String color;

    public HashtagInfo(String name, String color) {
        this.name = name;
        this.color = color;
    }
}
