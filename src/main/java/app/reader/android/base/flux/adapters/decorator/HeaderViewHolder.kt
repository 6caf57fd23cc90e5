/*
 * Binds a section header by its type alone: the type picks the title and the menu, and taps on the
 * row, on "see all" and on the menu go to the FlowItemListener. Every bind hides "see all" and the
 * divider, so the owning list must show them after binding, never before.
 */
package app.reader.android.base.flux.adapters.decorator

import android.view.View
import android.widget.TextView
import app.reader.android.base.flux.adapters.blocks.HeaderBlock
import app.reader.android.base.flux.adapters.listeners.FlowItemListener
import com.evsanor.theheraldeedition.android.R

/**
 * A section's header row (layout section_header): its title; "see all" (hidden until the list
 * shows it) for the downloaded issues, the menu for the bookmarks; a divider under it.
 */
class HeaderViewHolder(view: View) : BaseViewHolder<HeaderBlock>(view) {
    val seeAllButton: View = view.findViewById(R.id.header_see_all)
    private val title: TextView = view.findViewById(R.id.header_title)
    private val menuButton: View = view.findViewById(R.id.header_menu)
    private val divider: View = view.findViewById(R.id.header_divider)

    /**
     * Delegates to the type overload, so a header can also be bound without a HeaderBlock.
     */
    override fun bind(content: HeaderBlock, listener: FlowItemListener) = bind(content.type, listener)

    fun bind(type: HeaderBlock.Type, listener: FlowItemListener) {
        val downloaded = type == HeaderBlock.Type.DOWNLOADED
        title.setText(if (downloaded) R.string.library_downloaded else R.string.library_bookmarks)
        // A reused row starts plain; the list shows "see all" and the divider where they belong.
        seeAllButton.visibility = View.GONE
        divider.visibility = View.GONE
        itemView.setOnClickListener { listener.onHeaderClicked(type, it) }
        // Passes null cid, title and latestIssueDate; the type alone tells the listener which
        // section was tapped.
        seeAllButton.setOnClickListener { listener.onSeeAllClicked(type, it, null, null, null) }
        menuButton.visibility = if (downloaded) View.GONE else View.VISIBLE
        menuButton.setOnClickListener { listener.onMenuClicked() }
    }

    /**
     * Calling this before bind has no lasting effect, because bind sets the divider back to gone.
     */
    fun setDividerVisible(visible: Boolean) {
        divider.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
