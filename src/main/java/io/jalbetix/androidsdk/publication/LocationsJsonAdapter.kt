/*
 * Converts Locations values to and from a JSON object with four optional keys, each decoded by a
 * property-typed adapter taken from the supplied Moshi instance. Reading fills local variables as
 * keys are met, in any order, and builds Locations once the object closes. Writing emits all four
 * names in a fixed order. The same Float adapter serves both "progression" and "totalProgression".
 */
package io.jalbetix.androidsdk.publication

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")

    class LocationsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Locations>() {

  /**
   * selectName returns the index of a matched name in this list, so the branches in fromJson must
   * follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fragments",
      "progression",
      "position",
      "totalProgression")

  private val fragmentsAdapter: JsonAdapter<MutableList<String>> = moshi.adapter(
      Types.newParameterizedType(MutableList::class.java, String::class.java), emptySet(), "fragments")

  private val progressionAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "progression")

  private val positionAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "position")

  /**
   * Every field may be absent or null and then stays null. Example:
   * {"progression":0.5,"extra":[1]} gives progression 0.5, skips "extra", and leaves the other
   * three properties null.
   */
  override fun fromJson(reader: JsonReader): Locations {
    reader.beginObject()
    var fragments: MutableList<String>? = null
    var progression: Float? = null
    var position: Int? = null
    var totalProgression: Float? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> fragments = fragmentsAdapter.fromJson(reader)
        1 -> progression = progressionAdapter.fromJson(reader)
        2 -> position = positionAdapter.fromJson(reader)
        3 -> totalProgression = progressionAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Locations(
        fragments = fragments,
        progression = progression,
        position = position,
        totalProgression = totalProgression
        )
  }

  override fun toJson(writer: JsonWriter, value: Locations?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fragments")
    fragmentsAdapter.toJson(writer, value.fragments)
    writer.name("progression")
    progressionAdapter.toJson(writer, value.progression)
    writer.name("position")
    positionAdapter.toJson(writer, value.position)
    writer.name("totalProgression")
    progressionAdapter.toJson(writer, value.totalProgression)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Locations)"
}
