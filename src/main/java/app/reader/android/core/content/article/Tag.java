/*
 * Plain holder of a tag's id, display name and weight.
 */
package app.reader.android.core.content.article;

public class Tag {
    public String id;
    public String displayName;
    public int weight;
}
