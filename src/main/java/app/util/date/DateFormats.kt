/*
 * Small helpers: a shared yyyy-MM-dd formatter, a lenient integer parser, and a way to run a
 * Callable on the io scheduler as a Single. parseInt(" 42 ", 0) gives 42, while "4.2" or null
 * gives the fallback.
 */
package app.util.date

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.concurrent.Callable
import java.util.Locale

object DateFormats {
    /** yyyy-MM-dd; one instance, for the main thread. */
    @JvmField
    val defaultFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /** The number in the text, or the fallback when it holds none. */
    @JvmStatic
    fun parseInt(text: String?, fallback: Int): Int = text?.trim()?.toIntOrNull() ?: fallback

    /** The call's result, made in the background. */
    @JvmStatic
    fun <T : Any> toSingle(call: Callable<T>): SingleSource<T> = Single.fromCallable(call).subscribeOn(Schedulers.io())
}
