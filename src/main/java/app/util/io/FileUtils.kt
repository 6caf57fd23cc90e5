/*
 * File helpers. Recursive deletion calls Kotlin's File.deleteRecursively, and closeQuietly
 * swallows any exception thrown while closing.
 */
package app.util.io

import java.io.Closeable
import java.io.File

object FileUtils {
    /**
     * Returns false if any file stayed behind; the walk keeps deleting after a failure.
     */
    @JvmStatic
    fun deleteRecursively(file: File) = file.deleteRecursively()

    /** Closes what is open, if anything, and ignores a failure to close. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}
