/*
 * Models a text as either a map from language code to text (Localized) or a single plain string
 * (NonLocalized).
 */
package io.jalbetix.androidsdk.publication

import com.squareup.moshi.JsonClass

/** A text in one language only, or translated into several (language code to text). */
sealed class LocalizedString

/** Read and written by the hand-written LocalizedJsonAdapter, which Moshi finds by its name. */
@JsonClass(generateAdapter = true, generator = "manual")
data class Localized(val entries: Map<String, String>) : LocalizedString()

data class NonLocalized(val value: String) : LocalizedString()
