/*
 * Converts a catalog publication to and from JSON with Moshi, mapping six keys, including
 * night_edition to nightEdition. fromJson matches names by their position in the options table and
 * accepts them in any order. It skips unknown keys and throws when a value is null or a key is
 * missing. toJson writes all six keys in a fixed order and rejects a null publication. The three
 * string fields share one string adapter, and the three list fields share one list adapter.
 */
package com.evsanor.pressreader.android.core.catalog

import app.json.JsonUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST")
class CustomCatalogXmlLoader_PublicationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomCatalogXmlLoader.Publication>() {

    /**
     * A name's position is the index selectName returns, so the when branches 0 to 5 must follow
     * this order. -1 means an unknown name.
     */
    val options = JsonReader.Options.of("cid", "tag", "categories", "supplements", "editions", "night_edition")

    /**
     * This one adapter serves cid, tag and night_edition, and the list adapter below serves
     * categories, supplements and editions.
     */
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cid")
    val stringListAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(JsonUtils.newParameterizedType(List::class.java, String::class.java), emptySet(), "categories")

    override fun fromJson(reader: JsonReader): CustomCatalogXmlLoader.Publication {
        // The locals start null, so after the loop a null means the key never appeared.
        var cid: String? = null

        var tag: String? = null

        var categories: List<String>? = null

        var supplements: List<String>? = null

        var editions: List<String>? = null

        var nightEdition: String? = null

        reader.beginObject()

        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) when (reader.selectName(options)) {

            // A key that is present with a JSON null throws at once, so "tag": null fails here
            // rather than at the missing-key check.
            0 -> cid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cid", "cid", reader)
            1 -> tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag", reader)
            2 -> categories = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categories", "categories", reader)
            3 -> supplements = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supplements", "supplements", reader)
            4 -> editions = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editions", "editions", reader)
            5 -> nightEdition = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("night_edition", "night_edition", reader)
            -1 -> {
                // An unknown key and its value, nested objects included, are skipped whole.
                reader.skipName()
                reader.skipValue()
            }
        }

        reader.endObject()

        // Empty lists such as "editions": [] are accepted. Only an absent key throws
        // missingProperty, and it is reported after the object is closed.
        return CustomCatalogXmlLoader.Publication(
                cid = cid ?: throw Util.missingProperty("cid", "cid", reader),
                tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
                categories = categories ?: throw Util.missingProperty("categories", "categories", reader),
                supplements = supplements ?: throw Util.missingProperty("supplements", "supplements", reader),
                editions = editions ?: throw Util.missingProperty("editions", "editions", reader),
                nightEdition = nightEdition ?: throw Util.missingProperty("night_edition", "night_edition", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CustomCatalogXmlLoader.Publication?) {
        // Fails before anything is written, so the writer never holds a partial object.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("cid")
        stringAdapter.toJson(writer, value.cid)

        writer.name("tag")
        stringAdapter.toJson(writer, value.tag)

        writer.name("categories")
        stringListAdapter.toJson(writer, value.categories)

        writer.name("supplements")
        stringListAdapter.toJson(writer, value.supplements)

        writer.name("editions")
        stringListAdapter.toJson(writer, value.editions)

        writer.name("night_edition")
        stringAdapter.toJson(writer, value.nightEdition)

        writer.endObject()
    }

    override fun toString(): String {
        // 56 is only the builder's starting capacity. The result is a fixed label naming the
        // target type.
        return buildString(56) {
            append("GeneratedJsonAdapter(").append("CustomCatalogXmlLoader.Publication").append(')')
        }
    }
}
