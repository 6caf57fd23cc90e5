/*
 * Draws one dot per page, centred in the view, with the dot at currentDot dark grey and the others
 * light grey.
 */
package com.evsanor.pressreader.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A row of dots, one for each page, the current one lit. */
class DotPager(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var dotCount = 0
        set(value) {
            field = value
            // The wanted width depends on dotCount, so a new count needs a new measure as well as
            // a redraw.
            requestLayout()
            invalidate()
        }

    var currentDot = 0
        set(value) {
            field = value
            invalidate()
        }

    private val size = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot gets a slot 2*size wide, so 3 dots at 8dp ask for 48dp by 16dp, which
        // resolveSize trims to what the parent allows.
        setMeasuredDimension(resolveSize((dotCount * size * 2).toInt(), widthMeasureSpec), resolveSize((size * 2).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val left = (width - dotCount * size * 2) / 2
        for (i in 0 until dotCount) {
            paint.color = if (i == currentDot) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(left + size * (2 * i + 1), height / 2f, size / 2, paint)
        }
    }
}
