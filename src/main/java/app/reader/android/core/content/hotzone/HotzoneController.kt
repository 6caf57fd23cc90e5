/*
 * lastStatus starts as an inactive status, not null, so a reader gets false before any status is
 * learned.
 */
package app.reader.android.core.content.hotzone

import app.reader.android.core.content.hotzone.status.HotzoneStatus

/** Holds the last hotzone (free-reading location) status that the app learned. */
open class HotzoneController {
    @JvmField
    var lastStatus: HotzoneStatus? = HotzoneStatus(false)
}
