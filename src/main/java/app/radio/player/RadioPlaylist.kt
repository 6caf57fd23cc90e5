/*
 * Builds the radio's playlist from the request, with one RadioArticle per page of each chosen
 * issue. A date picks one issue of issue_cid, taken from the document repository or made new when
 * it isn't there. With no date, every downloaded issue is used, newest first. Each issue's layout
 * comes from the device or the network, and its low-resolution archive, when present, gives page
 * pictures and a masthead. The work is blocking I/O; RadioPlayer.open runs it on an io scheduler.
 */
package app.radio.player

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import app.orders.StorageHelper
import app.orders.document.Document
import app.orders.render.PdfPageRenderer
import com.evsanor.pressreader.android.di.ServiceLocator
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipFile

/** An article that the radio reads: the story of one page of an issue, under the page's headline. */
class RadioArticle(
    /** The issue's id (cid and yyyyMMdd date) and the page number, as "hrld20260105-3". */
    @JvmField val id: String,
    @JvmField val headline: String,
    @JvmField val page: Int,
    @JvmField val pageCount: Int,
    /** The issue's title. */
    @JvmField val feedName: String?,
    /** The article's picture: its page's, when the issue is on the device. */
    @JvmField val image: Uri?,
    /** The issue's masthead: the top of its front page, when the issue is on the device. */
    @JvmField val masthead: Bitmap?
) {
    /** What is spoken: the headline, as the layout gives the article. */
    val text: String get() = headline
}

/**
 * The articles that the radio's arguments ask for: with issue_cid and issue_date (yyyyMMdd) the
 * issue's pages, from its layout on the device or else from the news server; without a date the
 * issues downloaded to the device (of issue_cid, when given), newest first.
 */
object RadioPlaylist {
    /** The front page's share that holds the title's masthead. */
    private const val MASTHEAD_SHARE = 8

    @JvmStatic
    fun load(request: Bundle): List<RadioArticle> {
        val cid = request.getString("issue_cid")
        // An unparseable date throws ParseException, which fails the whole load.
        val date = request.getString("issue_date")?.let { SimpleDateFormat("yyyyMMdd", Locale.US).parse(it) }
        val documents = if (date != null) {
            // A date without a cid yields no issue. A document the repository lacks is made from
            // the cid and date alone.
            listOfNotNull(cid?.let { ServiceLocator.instance.documentRepository.getDocument(it, date) ?: Document(it, date, null) })
        } else {
            downloaded(cid)
        }
        // Issues keep their order, so the pages of the newest issue come first.
        return documents.flatMap { articles(it) }
    }

    /** The issues on the device, newest first. */
    private fun downloaded(cid: String?): List<Document> {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        // Folders under issues are named by cid and hold one subfolder per yyyyMMdd date. Names
        // that don't parse, and issues the repository lacks, are skipped.
        return StorageHelper.getDirectory("issues").listFiles().orEmpty().filter { cid == null || it.name == cid }.flatMap { title ->
            title.list().orEmpty().mapNotNull { name ->
                runCatching { day.parse(name) }.getOrNull()?.let { ServiceLocator.instance.documentRepository.getDocument(title.name, it) }
            }
        }.sortedByDescending { it.issueDate }
    }

    /** The issue's articles: its layout on the device, else the server's for the issue's account (or the current one). */
    private fun articles(document: Document): List<RadioArticle> {
        // The server is asked with the date as yyyy-MM-dd, unlike the yyyyMMdd folder names.
        val layout = document.layout ?: JSONObject(ServiceLocator.instance.networkClient.get("issues/layout",
            document.service ?: ServiceLocator.instance.serviceManager.currentService,
            "cid" to document.cid, "date" to SimpleDateFormat("yyyy-MM-dd", Locale.US).format(document.issueDate)))
        val pages = layout.getJSONArray("pages")
        val archive = if (document.lowResArchive.exists()) ZipFile(document.lowResArchive) else null
        // The archive stays open until every page's picture is rendered, and it is closed even
        // when a page throws.
        archive.use {
            val masthead = archive?.let { pageImage(document, it, 1) }?.let { front ->
                front.inputStream().use { BitmapFactory.decodeStream(it) }?.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height / MASTHEAD_SHARE) }
            }
            // Each page becomes one article, and pageCount is the number of pages in the layout.
            return (0 until pages.length()).map { i ->
                val page = pages.getJSONObject(i)
                val number = page.getInt("number")
                RadioArticle("${document.id}-$number", page.getString("headline"), number, pages.length(),
                    layout.optString("title", document.title ?: ""), archive?.let { pageImage(document, it, number) }?.let { Uri.fromFile(it) }, masthead)
            }
        }
    }

    /** The page's picture from the low-resolution archive, kept in the issue's folder; null if it can't be had. */
    private fun pageImage(document: Document, archive: ZipFile, page: Int): File? {
        val file = document.getPageImageFile(false, page, 0, IMAGE_HEIGHT)
        val options = PdfPageRenderer.RenderOptions().apply { useDocument = true }
        // The file is returned only when rendering gives a result, so a failed render leaves the
        // article without a picture.
        return file.takeIf { PdfPageRenderer.renderPage(file, document, page, archive, 0, IMAGE_HEIGHT, options) != null }
    }

    private const val IMAGE_HEIGHT = 200
}
