/*
 * Names and classifies a reading map; the session passes the name to the service when it flushes.
 */
package com.evsanor.pressreader.android.core.analytics.readingmap.data;

/** What a reading map records, e.g. "Pages", and its kind. */
public class ReadingMapCategory {
    public final String name;
    public final int kind;

    public ReadingMapCategory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }
}
