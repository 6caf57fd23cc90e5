/*
 * Holds the Publication model, which Moshi reads and writes through a hand-written adapter.
 */
package com.evsanor.pressreader.android.core.catalog

import com.squareup.moshi.JsonClass

/**
 * Moshi's code generator skips a class with a generator set, so the named adapter class must exist
 * for Moshi to find it.
 */
class CustomCatalogXmlLoader {
    /** A catalog publication. Read and written by the hand-written CustomCatalogXmlLoader_PublicationJsonAdapter. */
    @JsonClass(generateAdapter = true, generator = "manual")
    data class Publication(
        val cid: String,
        val tag: String,
        val categories: List<String>,
        val supplements: List<String>,
        val editions: List<String>,
        val nightEdition: String
    )
}
