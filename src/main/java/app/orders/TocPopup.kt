/*
 * Builds the list from the pages array in the layout of the source's document, keeping only the
 * pages the source contains. The shown dialog is wrapped so callers can dismiss it.
 */
package app.orders

import androidx.appcompat.app.AlertDialog
import app.orders.document.Document
import app.payment.BaseFragment
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.theheraldeedition.android.R
import pdf.source.PdfSource

/** The issue's table of contents over the screen: its pages by label and headline; a choice posts PageSelected on RxBus. */
class TocPopup private constructor(private val dialog: AlertDialog) {
    fun dismiss() = dialog.dismiss()

    /** The reader chose the page of the issue. */
    class PageSelected(@JvmField val document: Document, @JvmField val page: Int)

    companion object {
        /** Shows the source's pages; null without an activity. */
        @JvmStatic
        fun show(fragment: BaseFragment, source: PdfSource): TocPopup? {
            val context = fragment.activity ?: return null
            // A document with no layout, or a layout with no pages array, also gives null rather
            // than an empty list.
            val pages = source.document.layout?.optJSONArray("pages") ?: return null
            // Every page needs a number, or getInt throws. For example, pages 1 to 4 where the
            // source holds only 2 and 4 give two items, and tapping the second posts page 4.
            val entries = (0 until pages.length()).map { pages.getJSONObject(it) }.filter { source.contains(it.getInt("number")) }
            // Label and headline are joined by two spaces; a missing one shows as empty, and
            // entries keep the same positions as items.
            val items = entries.map { "${it.optString("label")}  ${it.optString("headline")}" }
            return TocPopup(AlertDialog.Builder(context)
                .setTitle(R.string.radio_contents)
                .setItems(items.toTypedArray()) { _, which -> RxBus.post(PageSelected(source.document, entries[which].getInt("number"))) }
                .show())
        }
    }
}
