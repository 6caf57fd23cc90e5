/*
 * Runs as a named task and resolves the directory under the external storage root using
 * StorageHelper.externalDirectoryName.
 */
package app.orders;

import android.os.Environment;

import java.io.File;

import app.util.io.FileUtils;

/**
 * Deletes the app's directory on external storage, optionally after a delay.
 */
public final class StorageCleanupTask extends NamedRunnable {
    /**
     * Milliseconds to wait before deleting; zero or a negative value deletes at once.
     */
    public final long delay;

    public StorageCleanupTask(String name, long delay) {
        super(name);
        this.delay = delay;
    }

    @Override
    public void run() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory != null) {
            File file = new File(externalStorageDirectory, StorageHelper.externalDirectoryName);
            if (file.exists()) {
                // The wait happens only if the directory existed at the moment of the check.
                if (this.delay > 0) {
                    try {
                        Thread.sleep(this.delay);
                    } catch (InterruptedException e) {
                        // An interrupt during the wait cancels the deletion entirely.
                        return;
                    }
                }
                FileUtils.deleteRecursively(file);
            }
        }
    }
}
