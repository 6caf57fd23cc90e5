package com.evsanor.pressreader.android.core.catalog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date of an issue. */
class IssueDateInfo(@JvmField val date: Date) {
    override fun toString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
}
