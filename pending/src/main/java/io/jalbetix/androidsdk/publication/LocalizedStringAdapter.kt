package io.jalbetix.androidsdk.publication

import com.squareup.moshi.JsonReader

class LocalizedStringAdapter {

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

    fun toJson(obj: LocalizedString): String {
        return when (obj) {
            is NonLocalized -> {
                "{ \"\": \"${obj.value}\"}"
            }
            is Localized -> {
                val sb = StringBuilder("{")
                sb.append(obj.entries.map { "\"${it.key}\":\"${it.value}\"" }.joinToString(","))
                sb.append("}")
                sb.toString()
            }
        }
    }

}
