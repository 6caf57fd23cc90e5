/*
 * Converts Localized values to and from a JSON object whose single recognized key, "entries",
 * holds a string-to-string map. The map itself is read and written by a map adapter obtained from
 * the Moshi instance passed in. Reading requires that key and rejects a null value for it, while
 * writing always emits it.
 */
package io.jalbetix.androidsdk.publication

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")

    class LocalizedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Localized>() {

  private val options: JsonReader.Options = JsonReader.Options.of("entries")

  private val entriesAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(
      Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java), emptySet(),
      "entries")

  /**
   * Unrecognized keys are skipped, and if "entries" appears twice the later map replaces the
   * earlier one. Example: {"entries":{"en":"Hi"},"x":1} yields a Localized with one entry, and "x"
   * is ignored.
   */
  override fun fromJson(reader: JsonReader): Localized {
    reader.beginObject()
    var entries: Map<String, String>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> entries = entriesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entries", "entries", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Localized(
        entries = entries ?: throw Util.missingProperty("entries", "entries", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value: Localized?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entries")
    entriesAdapter.toJson(writer, value.entries)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Localized)"
}
