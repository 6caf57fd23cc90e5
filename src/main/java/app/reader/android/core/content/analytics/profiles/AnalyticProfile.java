/*
 * Plain holder of a tracker's id, type, tracker ID and version, set field by field.
 */
package app.reader.android.core.content.analytics.profiles;

/** A tracker of a title that reads an issue's articles. */
public class AnalyticProfile {
    public String id;
    public String type;
    public String trackerID;
    public int version;
}
