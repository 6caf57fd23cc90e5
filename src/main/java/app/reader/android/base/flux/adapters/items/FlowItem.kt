/*
 * Pairs a row's content with a mutable column span, which FlowAdapter.setSpans writes and the
 * grid's span lookup reads.
 */
package app.reader.android.base.flux.adapters.items

/** A row of a flow list: its content and the grid columns that it spans (0: all of them). */
class FlowItem(val content: Any) {
    private var columns = 0

    val span: Int get() = columns

    fun setSpan(span: Int) {
        columns = span
    }
}
