/*
 * Reads the "Text" member of a JsonObject as a string. If the member is missing, get returns null
 * and the getAsString call throws.
 */
package app.opinion;

import com.google.gson.JsonObject;

public class OpinionTextData {
    public String text;

    public OpinionTextData(final JsonObject json) {
        text = json.get("Text").getAsString();
    }
}
