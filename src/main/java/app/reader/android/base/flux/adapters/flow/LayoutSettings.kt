/*
 * Each dimension falls back on its own: any value that isn't positive, 0 or -1 alike, becomes the
 * display's pixels, so (0, 800) keeps a height of 800.
 */
package app.reader.android.base.flux.adapters.flow

import android.content.Context

/** The size in pixels that a flow list lays its rows out in; 0 stands for the screen's. */
class LayoutSettings(context: Context, width: Int, height: Int) {
    val width = if (width > 0) width else context.resources.displayMetrics.widthPixels
    val height = if (height > 0) height else context.resources.displayMetrics.heightPixels
}
