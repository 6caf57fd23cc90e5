/*
 * A RadioPagePreview that differs only in its background colour, set once when it is created.
 */
package com.evsanor.pressreader.android.radio.ui.widget

import android.content.Context
import com.evsanor.theheraldeedition.android.R

/** The radio's sheet for the downloaded issues' feed, which has no one issue. */
class HomeFeedRadioPagePreview(context: Context) : RadioPagePreview(context) {
    init {
        setBackgroundResource(R.color.radio_home_feed_preview)
    }
}
