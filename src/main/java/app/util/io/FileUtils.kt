package app.util.io

import java.io.File

object FileUtils {
    @JvmStatic
    fun deleteRecursively(file: File) = file.deleteRecursively()
}
