/*
 * Builds the JSON array that HighlightController sends: one object per article, holding its id,
 * shown range, visibility, completion, issue and language.
 */
package reader.app.core.common.data.analytics.highlight.state;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The articles of one visible range of a list: how much of each shows and how far it was read. */
public class HighlightState {
    public final JSONArray items = new JSONArray();

    public void addItem(String id, float start, float end, float visible, boolean completed, String issueId, String issueDate,
            String language) {
        try {
            items.put(new JSONObject().put("id", id).put("start", start).put("end", end).put("visible", visible)
                    .put("completed", completed).put("issueId", issueId).put("issueDate", issueDate).put("language", language));
        } catch (JSONException e) {
            // JSONObject rejects NaN and infinite numbers, so such a start, end or visible value
            // ends up here as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
