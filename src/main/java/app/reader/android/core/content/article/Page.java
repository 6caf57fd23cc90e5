/*
 * Plain holder of a page's number, name and section.
 */
package app.reader.android.core.content.article;

/** The page of the issue that an article stands on. */
public class Page {
    public int number;
    public String name;
    public String section;
}
