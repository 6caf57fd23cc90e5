/*
 * A vertical settings row with a full-width switch labelled from android:text, then a description
 * that stays hidden until a caller shows it.
 */
package com.evsanor.pressreader.android.accounts.payment.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.evsanor.theheraldeedition.android.R

/** A row of the settings with a switch (its name is android:text in the layout) and a description under it. */
class SettingsCheckBoxView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val checkBox = SwitchCompat(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    /**
     * The description is GONE, so it takes no space until it is made visible.
     */
    val description = TextView(context).also { it.visibility = GONE; addView(it) }

    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelOffset(R.dimen.settings_block_horizontal_padding)
        // The padding above and below is half the side padding, as in the other settings rows.
        setPadding(padding, padding / 2, padding, padding / 2)
        // The typed array is recycled right after its one text is read.
        checkBox.text = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run { getText(0).also { recycle() } }
        // The row takes the taps and sets the switch itself.
        checkBox.isClickable = false
    }
}
