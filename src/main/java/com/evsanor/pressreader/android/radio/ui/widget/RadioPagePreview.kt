/*
 * An empty FrameLayout that paints a preview background colour; a subclass's init runs after this
 * one, so its own colour replaces this one.
 */
package com.evsanor.pressreader.android.radio.ui.widget

import android.content.Context
import android.widget.FrameLayout
import com.evsanor.theheraldeedition.android.R

/** The sheet behind the radio's article picture, in sight while the article has no picture: an issue's page. */
open class RadioPagePreview(context: Context) : FrameLayout(context) {
    init {
        setBackgroundResource(R.color.radio_page_preview)
    }
}
