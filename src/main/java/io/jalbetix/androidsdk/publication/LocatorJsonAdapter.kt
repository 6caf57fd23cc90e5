/*
 * Converts Locator values to and from a JSON object keyed "href", "type", "title", "locations" and
 * "text". Nested Locations and Text values go through adapters resolved from the supplied Moshi
 * instance. Only href is mandatory, and the other four properties are optional.
 */
package io.jalbetix.androidsdk.publication

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")

    class LocatorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Locator>() {

  private val options: JsonReader.Options = JsonReader.Options.of("href",
      "type",
      "title",
      "locations",
      "text")

  private val hrefAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "href")

  /**
   * Shared by the "type" and "title" properties, since both are nullable strings.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val locationsAdapter: JsonAdapter<Locations?> = moshi.adapter(Locations::class.java,
      emptySet(), "locations")

  private val textAdapter: JsonAdapter<Text?> = moshi.adapter(Text::class.java, emptySet(), "text")

  /**
   * Keys may come in any order, and unknown ones are skipped. A null href raises an
   * unexpected-null error at once, while an absent href raises a missing-property error only after
   * the whole object is consumed. Example: {"title":"Ch 1","href":"/c1.html"} gives a Locator with
   * null type, locations and text.
   */
  override fun fromJson(reader: JsonReader): Locator {
    reader.beginObject()
    var href: String? = null
    var type: String? = null
    var title: String? = null
    var locations: Locations? = null
    var text: Text? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> href = hrefAdapter.fromJson(reader) ?: throw Util.unexpectedNull("href", "href",
            reader)
        1 -> type = stringAdapter.fromJson(reader)
        2 -> title = stringAdapter.fromJson(reader)
        3 -> locations = locationsAdapter.fromJson(reader)
        4 -> text = textAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Locator(
        href = href ?: throw Util.missingProperty("href", "href", reader),
        type = type,
        title = title,
        locations = locations,
        text = text
        )
  }

  /**
   * Null optional properties are handed to their adapters as they are.
   */
  override fun toJson(writer: JsonWriter, value: Locator?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("href")
    hrefAdapter.toJson(writer, value.href)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("locations")
    locationsAdapter.toJson(writer, value.locations)
    writer.name("text")
    textAdapter.toJson(writer, value.text)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Locator)"
}
