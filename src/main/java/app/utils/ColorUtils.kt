/*
 * Turns a colour resource id into a colour int through ContextCompat, which works on all API
 * levels.
 */
package app.utils

import android.content.Context
import androidx.core.content.ContextCompat

object ColorUtils {
    /** The colour of the colour resource in the context's theme. */
    @JvmStatic
    fun resolveColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
