/*
 * A named background task that runs the file cleaner's cleanup when it is executed.
 */
package app.orders;

import app.orders.files.FileCleaner;

/** Removes what interrupted downloads left behind. */
public final class FilesCleanupJob extends NamedRunnable {
    public FilesCleanupJob(String name) {
        super(name);
    }

    @Override
    public void run() {
        FileCleaner.cleanUp();
    }
}
