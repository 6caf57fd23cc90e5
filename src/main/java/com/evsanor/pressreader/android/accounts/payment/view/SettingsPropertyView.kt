/*
 * A vertical settings row built in code: a one-pixel light grey divider across the top, then the
 * name and the value.
 */
package com.evsanor.pressreader.android.accounts.payment.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evsanor.theheraldeedition.android.R

/** A row of the settings that shows a value under its name, with a divider above it. */
class SettingsPropertyView(context: Context) : LinearLayout(context) {
    val divider = View(context).also {
        it.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_light_9))
        // The divider is one pixel high at any density.
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, 1))
    }
    val name = TextView(context).also { addView(it) }
    val value = TextView(context).also { addView(it) }

    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelOffset(R.dimen.settings_block_horizontal_padding)
        // There is no top padding, so the divider meets the row's top edge; the bottom padding is
        // half the side padding.
        setPadding(padding, 0, padding, padding / 2)
    }
}
