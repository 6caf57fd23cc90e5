/*
 * Singleton Runnable that queues a FilesCleanupJob on the background queue instead of cleaning
 * files on the caller's thread.
 */
package app.orders;

public final class FilesCleanerTask implements Runnable {
    public static final FilesCleanerTask INSTANCE = new FilesCleanerTask();

    public final void run() {
        ThreadUtils.backgroundQueue.submit(new FilesCleanupJob("FilesCleaner.cleanFiles()"));
    }
}
