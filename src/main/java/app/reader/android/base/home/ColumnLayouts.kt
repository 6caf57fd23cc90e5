/*
 * Example: create(true) gives articleSpan 1, one column of a two-column grid; create(false) gives
 * 0, the full width.
 */
package app.reader.android.base.home

/** How the articles of a flow list share the grid: one column each in two columns, else the whole width (span 0). */
class ColumnLayouts private constructor(val articleSpan: Int) {
    companion object {
        @JvmStatic
        fun create(twoColumn: Boolean) = ColumnLayouts(if (twoColumn) 1 else 0)
    }
}
