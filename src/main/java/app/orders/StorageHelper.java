/*
 * Builds every path from one storage folder under the app's internal files directory, creating
 * subfolders on demand. resetCache deletes the temp and thumbnail folders on the calling thread
 * before it hands further cleanup to the files cleaner task and the background queue.
 */
package app.orders;

import com.evsanor.pressreader.android.di.ServiceLocator;

import java.io.File;
import java.io.IOException;

import app.util.io.FileUtils;

/**
 * Where the app keeps its files: one root in the app's files directory, with a folder per kind
 * ("issues", "temp", "store_thumbnail").
 */
public final class StorageHelper {
    /** The folder on shared external storage where earlier versions kept their files. */
    public static final String externalDirectoryName = "TheHeraldEdition";

    /**
     * Private so the class is never instantiated; all its members are static.
     */
    private StorageHelper() {
    }

    public static File getRootDirectory() {
        // Only builds the path; unlike getDirectory, it does not create the folder.
        return new File(ServiceLocator.instance.context.getFilesDir(), "storage");
    }

    /** The named folder under the root, made when missing. */
    public static File getDirectory(String name) {
        File dir = new File(getRootDirectory(), name);
        // The result of mkdirs is ignored, so the returned folder can still be missing if it could
        // not be made.
        dir.mkdirs();
        return dir;
    }

    /** Makes the folder and keeps media scanners out of it. */
    public static void prepareDirectory(File dir) {
        dir.mkdirs();
        try {
            // An existing marker file, or a failure to create one, is ignored; the folder has
            // already been made by then.
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException ignored) {
        }
    }

    /**
     * Frees the space that caches hold: the temporary files and the store thumbnails go at once;
     * unfinished downloads and the folder of earlier versions on external storage go in the
     * background.
     */
    public static void resetCache() {
        FileUtils.deleteRecursively(new File(getRootDirectory(), "temp"));
        FileUtils.deleteRecursively(new File(getRootDirectory(), "store_thumbnail"));
        FilesCleanerTask.INSTANCE.run();
        // Queued on the single background thread, so it runs after any tasks already waiting
        // there.
        ThreadUtils.backgroundQueue.submit(new StorageCleanupTask("StorageCleanupTask", 0));
    }
}
