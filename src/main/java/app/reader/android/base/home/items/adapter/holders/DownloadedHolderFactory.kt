/*
 * Builds the row of downloaded issues and keeps it in step with a DownloadedViewModel. Binding
 * subscribes the holder to the model's items on the main thread, and every emission rebuilds all
 * the tiles. A selection change made through toggle emits the list again, so it is redrawn at
 * once. A tap goes to the listener to open an issue, or to the model to select one while any issue
 * is selected.
 */
package app.reader.android.base.home.items.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.orders.document.Document
import app.reader.android.base.flux.adapters.decorator.BaseViewHolder
import app.reader.android.base.flux.adapters.listeners.FlowItemListener
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo
import com.evsanor.theheraldeedition.android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.DateFormat

/** Makes the row of downloaded issues (layout downloaded_block). */
class DownloadedHolderFactory {
    /**
     * Inflated against the parent for its layout params but not attached; RecyclerView attaches
     * it.
     */
    fun create(parent: ViewGroup): BaseViewHolder<DownloadedBlock> =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.downloaded_block, parent, false))

    /**
     * A tile for each downloaded issue, in a row that scrolls, or a line that there are none. A tap
     * opens the issue; a long tap starts the edit mode, in which taps select.
     */
    class Holder(view: View) : BaseViewHolder<DownloadedBlock>(view) {
        private val issues: LinearLayout = view.findViewById(R.id.downloaded_issues)
        private val empty: View = view.findViewById(R.id.downloaded_empty)
        private var shown: Disposable? = null

        override fun bind(content: DownloadedBlock, listener: FlowItemListener) {
            val model = content.viewModel
            // Drops the subscription from an earlier bind, so a reused holder stops drawing the
            // old model's lists.
            shown?.dispose()
            shown = model.items.observeOn(AndroidSchedulers.mainThread()).subscribe { show(it, content, listener) }
        }

        private fun show(documents: List<Document>, content: DownloadedBlock, listener: FlowItemListener) {
            val model = content.viewModel
            empty.visibility = if (documents.isEmpty()) View.VISIBLE else View.GONE
            // The tiles are built again from scratch on every emission, not updated in place.
            issues.removeAllViews()
            val inflater = LayoutInflater.from(itemView.context)
            val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
            for (document in documents) {
                val tile = inflater.inflate(R.layout.downloaded_issue, issues, false)
                tile.findViewById<TextView>(R.id.downloaded_title).text = document.title ?: document.cid
                tile.findViewById<TextView>(R.id.downloaded_date).text = format.format(document.issueDate)
                tile.isSelected = document.id in model.selected
                tile.setOnClickListener {
                    // A non-empty selection means edit mode, where a tap toggles instead of
                    // opening; otherwise the issue opens by cid, date and service name once it is
                    // ready.
                    if (model.selected.isNotEmpty()) {
                        model.toggle(document)
                    } else {
                        listener.openNewspaper(NewspaperInfo().apply {
                            cid = document.cid
                            date = document.issueDate
                            serviceName = document.service?.name
                        }, true)
                    }
                }
                // Returning true consumes the long tap, so no click follows. Example: a long tap
                // on issue A selects it and turns edit mode on; the list is emitted again and A's
                // tile is redrawn as selected.
                tile.setOnLongClickListener { model.toggle(document); true }
                issues.addView(tile)
            }
        }
    }
}
