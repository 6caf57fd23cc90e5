package io.jalbetix.androidsdk.publication

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import org.json.JSONObject

/** Moshi's adapter for LocalizedString: add it to the Moshi.Builder that reads publications. */
class LocalizedStringAdapter {

    @FromJson
    fun fromJson(input: JsonReader): LocalizedString {
        val json = input.readJsonValue() as Map<String, String>
        // A map holding the empty key "" is read as one untranslated string, and any other keys
        // are dropped. Without that key, the whole map becomes the language entries.
        return if (json.containsKey("")) {
            // This fails when the "" key is present but its value is null.
            NonLocalized(json[""] ?: error("Cannot parse Localized String as Map"))
        } else {
            Localized(entries = json)
        }
    }

    /** Moshi hands a null field in too: it is written as null (left out unless nulls are serialized). */
    @ToJson
    fun toJson(writer: JsonWriter, obj: LocalizedString?) {
        if (obj == null) writer.nullValue() else writer.valueSink().use { it.writeUtf8(toJson(obj)) }
    }

    fun toJson(obj: LocalizedString): String {
        return when (obj) {
            is NonLocalized -> {
                "{ \"\": ${JSONObject.quote(obj.value)}}"
            }
            is Localized -> {
                val sb = StringBuilder("{")
                sb.append(obj.entries.map { "${JSONObject.quote(it.key)}:${JSONObject.quote(it.value)}" }.joinToString(","))
                sb.append("}")
                sb.toString()
            }
        }
    }

}
