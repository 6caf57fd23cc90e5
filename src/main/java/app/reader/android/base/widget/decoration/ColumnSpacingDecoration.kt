/*
 * Spaces the rows of a grid evenly by splitting each gap between neighbouring columns.
 */
package app.reader.android.base.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsanor.theheraldeedition.android.R

/**
 * Even gaps between the columns of the rows after the first headerCount ones, and under each of
 * those rows (dimen column_spacing).
 */
class ColumnSpacingDecoration(private val spanCount: Int, private val headerCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Detached views and header rows get no offsets.
        if (position == RecyclerView.NO_POSITION || position < headerCount) return
        val space = view.resources.getDimensionPixelSize(R.dimen.column_spacing)
        val params = view.layoutParams as? GridLayoutManager.LayoutParams
        val column = params?.spanIndex ?: 0
        // A full-width row, or one without grid params, counts as a single column and gets the
        // whole gap on both sides.
        val columns = if (params == null || params.spanSize >= spanCount) 1 else spanCount
        // Example with spanCount 2 and space 16: column 0 gets left 16 and right 8, column 1 gets
        // left 8 and right 16, so each inner gap adds up to 16.
        outRect.left = space - column * space / columns
        outRect.right = (column + 1) * space / columns
        outRect.bottom = space
    }
}
