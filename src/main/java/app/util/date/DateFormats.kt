package app.util.date

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {
    /** yyyy-MM-dd; one instance, for the main thread. */
    @JvmField
    val defaultFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /** The number in the text, or the fallback when it holds none. */
    @JvmStatic
    fun parseInt(text: String?, fallback: Int): Int = text?.trim()?.toIntOrNull() ?: fallback
}
