package app.util.date

object DateFormats {
    /** The number in the text, or the fallback when it holds none. */
    @JvmStatic
    fun parseInt(text: String?, fallback: Int): Int = text?.trim()?.toIntOrNull() ?: fallback
}
