/*
 * Maps an issue to its folder and files, reads its layout, and downloads any missing files through
 * the network client. Every file path is rebuilt from cid and issueDate on each access, and only
 * pageTable is kept between calls. download fetches each archive that is missing and then the
 * layout, each one through a temporary file that is moved into place.
 */
package app.orders.document

import app.orders.StorageHelper
import app.orders.model.PageTable
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An issue of the user's library and its files on the device, in the folder
 * storage/issues/<cid>/<yyyyMMdd> of the app's files: lowres.zip and hires.zip hold the page
 * images (<page number>.png), layout.json the pages (number, label, section, width, height,
 * headlines) and the sections (title, first and last page). layout.json is fetched last, so an
 * issue that has it is downloaded.
 */
open class Document(@JvmField val cid: String, @JvmField val issueDate: Date, @JvmField var title: String?) {
    /** The account whose library holds the issue. */
    @JvmField var service: Service? = null
    /**
     * Volatile, so a change made on the downloading thread is seen by other threads.
     */
    @JvmField @Volatile var downloadPaused = false
    @JvmField @Volatile var downloadFailed = false

    /** The cid followed by the yyyyMMdd date. */
    val id: String get() = cid + SimpleDateFormat("yyyyMMdd", Locale.US).format(issueDate)

    /**
     * id is the cid followed by eight date digits, so removing the cid prefix leaves those digits
     * and the folder becomes issues/<cid>/<yyyyMMdd>.
     */
    open val folder: File get() = File(StorageHelper.getDirectory("issues"), "$cid/${id.substring(cid.length)}")
    val layoutFile: File get() = File(folder, "layout.json")
    val hiResArchive: File get() = File(folder, "hires.zip")
    val lowResArchive: File get() = File(folder, "lowres.zip")

    fun isDownloaded() = layoutFile.exists()

    /** The issue's PDF, as PdfDocument reads it, is its layout: a downloaded issue has one. */
    fun hasPdf() = isDownloaded()

    /** The pages of the layout, read by the first view that shows them; null until then. */
    @JvmField var pageTable: PageTable? = null

    /** The page that the reader is on. */
    @JvmField var currentPageNumber = 1

    open fun setCurrentPage(number: Int) {
        currentPageNumber = number
    }

    /** The page archives that the issue holds: FLAG_HI_RES, FLAG_LOW_RES. */
    val flags: Int get() = (if (hiResArchive.exists()) FLAG_HI_RES else 0) or (if (lowResArchive.exists()) FLAG_LOW_RES else 0)

    /** The pages read from right to left, as the layout says. */
    val isRightToLeft: Boolean get() = pageTable?.isRightToLeft() ?: false

    /** A page's image at a height: drawn from the PDF (rendered) or taken from a page archive. */
    fun getPageImageFile(rendered: Boolean, page: Int, variant: Int, height: Int) =
        File(folder, "thumbs/${if (rendered) "pdf" else "zip"}-$page-$variant-$height.png")

    /** The layout as the server wrote it; null until the issue is downloaded. */
    val layout: JSONObject? get() = if (isDownloaded()) JSONObject(layoutFile.readText()) else null

    /**
     * Parses layout.json again on every access, and gives 0 until the issue is downloaded.
     */
    val pageCount: Int get() = layout?.optJSONArray("pages")?.length() ?: 0

    /** Fetches the files not yet on the device; a failure marks the download failed. */
    fun download() {
        val issue = "cid" to cid
        val day = "date" to SimpleDateFormat("yyyy-MM-dd", Locale.US).format(issueDate)
        try {
            // Cleared first, so a retry that succeeds leaves no earlier failure flag behind.
            downloadFailed = false
            if (!lowResArchive.exists()) fetch(lowResArchive, "issues/pages", issue, day, "res" to "low")
            if (!hiResArchive.exists()) fetch(hiResArchive, "issues/pages", issue, day, "res" to "hi")
            // The layout is fetched every time and last, so isDownloaded holds only once both
            // archives are in place.
            fetch(layoutFile, "issues/layout", issue, day)
        } catch (e: IOException) {
            // A failed fetch stops the ones after it, so the issue is left without its layout.
            downloadFailed = true
        }
    }

    companion object {
        /**
         * The flags are separate bits: with both archives present, flags is 2048 or 16, which is
         * 2064.
         */
        const val FLAG_LOW_RES = 16
        const val FLAG_HI_RES = 2048
    }

    /** Downloads to a temporary file first, so that a file in the folder is always whole. */
    private fun fetch(target: File, path: String, vararg params: Pair<String, Any?>) {
        // The name joins id and the target's name, so different issues or files never share a
        // temporary file.
        val temp = File(StorageHelper.getDirectory("temp"), "$id-${target.name}")
        ServiceLocator.instance.networkClient.download(path, service, temp, *params)
        // The folder may not exist yet for the first file, so it is made before the move.
        folder.mkdirs()
        if (!temp.renameTo(target)) throw IOException("cannot move $temp")
    }
}
