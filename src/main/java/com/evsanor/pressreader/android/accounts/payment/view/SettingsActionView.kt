/*
 * A padded, tappable settings row that holds one text, read from android:text in its layout
 * attributes.
 */
package com.evsanor.pressreader.android.accounts.payment.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.evsanor.theheraldeedition.android.R

/** A row of the settings that does something when tapped: its name (android:text in a layout). */
class SettingsActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val name = TextView(context).also { addView(it) }

    init {
        val padding = resources.getDimensionPixelOffset(R.dimen.settings_block_horizontal_padding)
        // The padding above and below is half the side padding: 16 px at the sides gives 8 px
        // above and below.
        setPadding(padding, padding / 2, padding, padding / 2)
        // Reads the one attribute and recycles the array; a row built in code without attributes
        // shows an empty name.
        name.text = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run { getText(0).also { recycle() } }
    }
}
