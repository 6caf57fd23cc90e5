/*
 * Frees storage by deleting stale files and any issue folders whose download never produced a
 * layout.
 */
package app.orders.files

import app.orders.StorageHelper
import java.io.File

object FileCleaner {
    /** Deletes the files in the folder (and its subfolders) last changed before the time. */
    @JvmStatic
    fun deleteOlderThan(dir: File, time: Long) {
        // Only files are deleted; folders that become empty stay.
        dir.walkBottomUp().filter { it.isFile && it.lastModified() < time }.forEach { it.delete() }
    }

    /** Deletes the issue folders that have no layout: downloads that never ended. */
    @JvmStatic
    fun cleanUp() {
        // listFiles returns null for a missing folder, so in that case nothing happens.
        StorageHelper.getDirectory("issues").listFiles()?.forEach { title ->
            title.listFiles()?.filter { !File(it, "layout.json").exists() }?.forEach { it.deleteRecursively() }
        }
    }
}
