package app.reader.android.base.flux.adapters.decorator

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.reader.android.base.flux.adapters.listeners.FlowItemListener

/** A row of a flow list, bound to its content. */
open class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    /** Shows the content; a row without any shows what its layout holds. */
    open fun bind(content: T, listener: FlowItemListener) {}
}
