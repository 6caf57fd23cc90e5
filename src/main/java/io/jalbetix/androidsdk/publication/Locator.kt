package io.jalbetix.androidsdk.publication

import com.squareup.moshi.JsonClass

/** A place in a publication. Read and written by the hand-written LocatorJsonAdapter. */
@JsonClass(generateAdapter = true, generator = "manual")
data class Locator(val href: String, val type: String?, val title: String?, val locations: Locations?, val text: Text?)

/** Where in the resource a Locator points. Read and written by the hand-written LocationsJsonAdapter. */
@JsonClass(generateAdapter = true, generator = "manual")
data class Locations(val fragments: MutableList<String>?, val progression: Float?, val position: Int?, val totalProgression: Float?)
