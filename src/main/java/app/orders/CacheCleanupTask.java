/*
 * Runs three cleanup steps in order: temp files older than seven days, a general FileCleaner pass,
 * then store thumbnails older than seven days. Each step has its own try block, so a failure in
 * one still lets the later steps run.
 */
package app.orders;

import java.util.Calendar;

import app.orders.files.FileCleaner;

/**
 * Deletes temporary files and store thumbnails older than a week.
 */
public final class CacheCleanupTask extends NamedRunnable {
    public CacheCleanupTask(String name) {
        super(name);
    }

    @Override
    public void run() {
        Calendar calendar;
        // This runs before and outside the try blocks, so an exception here ends the task before
        // anything is deleted.
        StorageHelper.prepareDirectory(StorageHelper.getRootDirectory());
        try {
            calendar = Calendar.getInstance();
            // The cutoff is exactly seven days before now, to the millisecond.
            calendar.add(Calendar.DATE, -7);
            FileCleaner.deleteOlderThan(StorageHelper.getDirectory("temp"), calendar.getTimeInMillis());
        } catch (Exception e) {
        } catch (Error e2) {
        }
        try {
            FileCleaner.cleanUp();
        } catch (Exception e) {
        } catch (Error e2) {
        }
        try {
            // The cutoff is recomputed from the current time instead of reusing the first one,
            // since the earlier steps may have taken a while.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -7);
            FileCleaner.deleteOlderThan(StorageHelper.getDirectory("store_thumbnail"), calendar.getTimeInMillis());
        } catch (Exception e) {
        } catch (Error e2) {
        }
    }
}
