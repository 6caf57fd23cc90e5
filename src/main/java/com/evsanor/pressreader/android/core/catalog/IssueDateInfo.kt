/*
 * Wraps an issue date and prints it as yyyy-MM-dd.
 */
package com.evsanor.pressreader.android.core.catalog

import app.orders.data.Newspaper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date of an issue. */
class IssueDateInfo(@JvmField val date: Date) {
    /** The date of the newspaper's issue. */
    constructor(newspaper: Newspaper) : this(newspaper.issueDate)

    /**
     * Formats on each call, in the US locale and the default time zone.
     */
    override fun toString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
}
