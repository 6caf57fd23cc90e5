package app.json

import com.squareup.moshi.Types
import java.lang.reflect.Type

/** JSON helpers. */
object JsonUtils {
    /** The generic type raw<args>, as Moshi asks for it. */
    @JvmStatic
    fun newParameterizedType(raw: Class<*>, vararg args: Type): Type = Types.newParameterizedType(raw, *args)
}
