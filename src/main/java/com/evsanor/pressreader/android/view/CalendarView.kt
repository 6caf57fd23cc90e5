/*
 * Draws a one-month picker on an eight-row, seven-column grid and turns taps into month changes or
 * date picks. setDates and the arrows go through showMonth, which moves the single month Calendar
 * and reports its offset to the listener. onDraw and onTouchEvent both read month and use
 * leadingDays to map day numbers to grid cells and back. Dates are compared by exact millisecond,
 * so a given date must fall at local midnight to be drawn dark or to be picked.
 */
package com.evsanor.pressreader.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evsanor.theheraldeedition.android.R
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A month of issue dates in eight rows: the month with arrows to the months before and after, the
 * weekdays, then the weeks. The days with an issue (setDates) are drawn dark and can be picked;
 * the picked one is marked. The listener learns of each pick and of each month shown.
 */
class CalendarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface Listener {
        fun onDateSelected(date: Date)

        /** The month shown is the first-th before the newest month with an issue; last is the oldest one's. */
        fun onRangeVisible(first: Int, last: Int)
    }

    private var listener: Listener? = null
    private var dates: List<Date> = emptyList()
    private var selected: Date? = null

    /** The first day of the month shown, at midnight. */
    private val month = Calendar.getInstance().apply { startOfMonth(this) }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** The dates with an issue, and the one picked, whose month shows (else the newest date's). */
    fun setDates(dates: List<Date>, selected: Date?) {
        // Set the listener first, because showMonth reports the range only to a listener it
        // already holds. With no dates and no selection, the month shown stays as it was.
        this.dates = dates
        this.selected = selected
        (selected ?: dates.maxOrNull())?.let { showMonth(it) }
    }

    /** The centre of the date's cell while its month shows; null while another month does. */
    fun positionOf(date: Date): PointF? {
        val day = Calendar.getInstance().apply { time = date }
        if (day.get(Calendar.YEAR) != month.get(Calendar.YEAR) || day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) return null
        // The index is counted from the first week row. With 3 leading days, day 10 is index 12:
        // column 5 of the second week. It is drawn in grid row 3 because rows 0 and 1 hold the
        // header and the weekday names.
        val index = leadingDays() + day.get(Calendar.DAY_OF_MONTH) - 1
        return PointF((index % 7 + 0.5f) * width / 7f, (index / 7 + 2.5f) * height / 8f)
    }

    private fun showMonth(date: Date) {
        month.time = date
        startOfMonth(month)
        val newest = dates.maxOrNull()
        val oldest = dates.minOrNull()
        // The arrows don't stop at the range, so first can go below 0 or past last.
        if (newest != null && oldest != null) listener?.onRangeVisible(monthsBefore(newest, month.time), monthsBefore(newest, oldest))
        invalidate()
    }

    private fun startOfMonth(c: Calendar) {
        c.set(Calendar.DAY_OF_MONTH, 1)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
    }

    private fun monthsBefore(newest: Date, date: Date): Int {
        val a = Calendar.getInstance().apply { time = newest }
        val b = Calendar.getInstance().apply { time = date }
        // This counts months across years: newest in May and date in the December before gives
        // 1*12 + 4 - 11 = 5.
        return (a.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + a.get(Calendar.MONTH) - b.get(Calendar.MONTH)
    }

    /** The days of the week before the month's first day in its first row. */
    private fun leadingDays() = (month.get(Calendar.DAY_OF_WEEK) - month.firstDayOfWeek + 7) % 7

    private fun dayDate(day: Int): Date = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, day) }.time

    override fun onDraw(canvas: Canvas) {
        val cell = width / 7f
        val row = height / 8f
        val baseline = (row - paint.ascent() - paint.descent()) / 2
        paint.color = context.getColor(R.color.order_calendar_day)
        canvas.drawText("‹", cell / 2, baseline, paint)
        canvas.drawText("›", width - cell / 2, baseline, paint)
        canvas.drawText(SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.time), width / 2f, baseline, paint)
        val names = DateFormatSymbols.getInstance().shortWeekdays
        paint.color = context.getColor(R.color.order_calendar_other)
        for (i in 0 until 7) {
            // shortWeekdays is indexed by the Calendar constants 1 to 7. With Monday first (2),
            // column 0 gets index 2 and column 6 wraps around to 1, Sunday.
            canvas.drawText(names[(month.firstDayOfWeek - 1 + i) % 7 + 1], (i + 0.5f) * cell, row + baseline, paint)
        }
        for (day in 1..month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val date = dayDate(day)
            val centre = positionOf(date) ?: continue
            // The disc is drawn before the number so the number stays on top, and a radius of 0.42
            // of the smaller cell side keeps it inside the cell.
            if (date == selected) {
                paint.color = context.getColor(R.color.pressreader_main_green)
                canvas.drawCircle(centre.x, centre.y, minOf(cell, row) * 0.42f, paint)
            }
            paint.color = context.getColor(when {
                date == selected -> R.color.order_calendar_selected
                date in dates -> R.color.order_calendar_day
                else -> R.color.order_calendar_other
            })
            canvas.drawText(day.toString(), centre.x, centre.y - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_UP acts. Returning true for every event keeps the view receiving the rest of
        // the gesture after ACTION_DOWN.
        if (event.action == MotionEvent.ACTION_UP) {
            performClick()
            val column = (event.x * 7 / width).toInt().coerceIn(0, 6)
            val row = (event.y * 8 / height).toInt()
            // In row 0, column 3 is the month title and does nothing, columns 0 to 2 go back a
            // month and columns 4 to 6 go forward.
            if (row == 0 && column != 3) {
                showMonth((month.clone() as Calendar).apply { add(Calendar.MONTH, if (column < 3) -1 else 1) }.time)
            } else if (row >= 2) {
                // This is the inverse of positionOf: row 3, column 5 with 3 leading days gives 1*7
                // + 5 - 3 + 1 = 10. Taps on blank cells or on days without an issue change
                // nothing.
                val day = (row - 2) * 7 + column - leadingDays() + 1
                val date = if (day in 1..month.getActualMaximum(Calendar.DAY_OF_MONTH)) dayDate(day) else null
                if (date != null && date in dates) {
                    selected = date
                    invalidate()
                    listener?.onDateSelected(date)
                }
            }
        }
        return true
    }
}
