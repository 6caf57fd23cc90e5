/*
 * Collects flushed reading maps, in order, under its own lock.
 */
package com.evsanor.pressreader.android.core.analytics.readingmap;

import java.util.ArrayList;
import java.util.List;

/** Receives the reading maps that the sessions flush, with the seconds each was on screen. */
public class ReadingMapService {
    public final List<Object> maps = new ArrayList<>();

    /**
     * Each call appends, so flushing the same data twice stores it twice.
     */
    public synchronized void record(String category, Object data, long seconds) {
        maps.add(data);
    }
}
