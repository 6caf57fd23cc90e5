/*
 * Tracks how long one reading map is on screen, with a running clock and an accumulated total.
 * Pause and resume mark the visible periods, and flush reports the total in whole seconds.
 */
package com.evsanor.pressreader.android.core.analytics.readingmap;

import android.os.SystemClock;

import com.evsanor.pressreader.android.core.analytics.readingmap.data.ReadingMapCategory;

/** Times how long its data (a reading map) stays on screen; flush hands it to the service. */
public class ReadingMapSession {
    private final ReadingMapCategory category;
    private final ReadingMapService service;
    public Object data;
    /**
     * -1 means the clock is stopped; otherwise this holds the elapsedRealtime at which it started.
     */
    private long shownSince = -1;
    /**
     * Milliseconds from periods that have already ended.
     */
    private long shown;

    public ReadingMapSession(ReadingMapCategory category, ReadingMapService service) {
        this.category = category;
        this.service = service;
        // A new session starts timing at once.
        resume();
    }

    /**
     * Clears the data and the total; a running clock restarts now, and a stopped one stays
     * stopped.
     */
    public void reset() {
        data = null;
        shown = 0;
        if (shownSince >= 0) {
            shownSince = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (shownSince >= 0) {
            shown += SystemClock.elapsedRealtime() - shownSince;
            shownSince = -1;
        }
    }

    public void resume() {
        if (shownSince < 0) {
            shownSince = SystemClock.elapsedRealtime();
        }
    }

    public void flush() {
        if (data != null) {
            // Resume at 1000 ms, pause at 4000, resume at 10000 and flush at 12500: 3000 + 2500 =
            // 5500 ms, sent as 5 seconds. Flushing leaves the total and the clock as they were.
            long now = shownSince >= 0 ? SystemClock.elapsedRealtime() - shownSince : 0;
            service.record(category.name, data, (shown + now) / 1000);
        }
    }

    /**
     * Pausing first adds the running period to the total before it is reported.
     */
    public void stop() {
        pause();
        flush();
        data = null;
    }
}
