/*
 * Stacks a horizontal ProgressBar over a label. The progress property doubles as the view's
 * visibility, and isError switches both the label and the bar between the normal and the error
 * colour.
 */
package com.evsanor.pressreader.android.thumbnail

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evsanor.theheraldeedition.android.R

/**
 * An issue's download: a bar of its progress with a line of text under it, in red when it failed.
 * It is hidden while there is no download (a negative progress).
 */
class NewspaperDownloadProgress(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * With a range of 0..100, progress is a percentage.
     */
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val label = TextView(context)

    /**
     * While hidden, the view reports -1 whatever the bar last held.
     */
    var progress: Int
        get() = if (visibility == VISIBLE) bar.progress else -1
        set(value) {
            visibility = if (value < 0) GONE else VISIBLE
            // A negative value hides the view and resets the bar to 0. ProgressBar clamps values
            // above 100 to its max.
            bar.progress = maxOf(value, 0)
        }

    var text: CharSequence
        get() = label.text
        set(value) {
            label.text = value
        }

    var isError: Boolean = false
        set(value) {
            field = value
            val color = context.getColor(if (value) R.color.order_progress_error else R.color.order_progress)
            label.setTextColor(color)
            bar.progressTintList = ColorStateList.valueOf(color)
        }

    init {
        orientation = VERTICAL
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Assigning through the setter applies the normal colour. The property's initial false
        // alone would run no setter.
        isError = false
    }
}
