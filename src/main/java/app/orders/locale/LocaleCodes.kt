package app.orders.locale

/** Language codes as the server knows them. */
object LocaleCodes {
    /** Java keeps the withdrawn codes for Hebrew, Indonesian and Yiddish; the server wants today's. */
    @JvmStatic
    fun toLanguageCode(language: String): String = when (language) {
        "iw" -> "he"
        "in" -> "id"
        "ji" -> "yi"
        else -> language
    }
}
