/*
 * The flag is fixed at construction and can be read only through isActive.
 */
package app.reader.android.core.content.hotzone.status

/** Whether the device is inside a hotzone, where issues can be read for free. */
class HotzoneStatus(private val active: Boolean) {
    fun isActive() = active
}
