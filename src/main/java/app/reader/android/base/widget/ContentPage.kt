/*
 * url holds a string resource id, which must be read through resources to get the address.
 */
package app.reader.android.base.widget

import com.evsanor.theheraldeedition.android.R

/** A screen's web header page, at the build's URL. */
enum class ContentPage(val url: Int) {
    LIBRARY(R.string.library_web_header_url)
}
