/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package app.common.text.util;

import android.content.SharedPreferences;

/** Small text helpers. */
public final class StringHelper {
    private StringHelper() {
    }

    /** A builder holding the parts one after another; a null part adds "null". */
    public static StringBuilder builder(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder builderOf(String text) {
        // A null text throws NullPointerException from the StringBuilder constructor.
        return new StringBuilder(text);
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        // apply changes the in-memory preferences at once and writes them to disk in the
        // background, reporting no failure.
        prefs.edit().putBoolean(key, value).apply();
    }
}
