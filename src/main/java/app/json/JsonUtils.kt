package app.json

import com.google.gson.JsonElement
import com.squareup.moshi.Types
import java.lang.reflect.Type

/** JSON helpers. */
object JsonUtils {
    /** The generic type raw<args>, as Moshi asks for it. */
    @JvmStatic
    fun newParameterizedType(raw: Class<*>, vararg args: Type): Type = Types.newParameterizedType(raw, *args)

    /** The JSON itself; a missing one is an error. */
    @JvmStatic
    fun checkNotNull(json: JsonElement?): JsonElement = requireNotNull(json) { "no JSON" }

    /** The member of the object under the key; 0, "" as null or false when it is missing or null. */
    @JvmStatic
    fun getLong(json: JsonElement, key: String): Long = member(json, key)?.asLong ?: 0

    @JvmStatic
    fun getInt(json: JsonElement, key: String): Int = member(json, key)?.asInt ?: 0

    @JvmStatic
    fun getString(json: JsonElement, key: String): String? = member(json, key)?.asString

    @JvmStatic
    fun getBoolean(json: JsonElement, key: String): Boolean = member(json, key)?.asBoolean ?: false

    private fun member(json: JsonElement, key: String) = json.asJsonObject.get(key)?.takeUnless { it.isJsonNull }
}
