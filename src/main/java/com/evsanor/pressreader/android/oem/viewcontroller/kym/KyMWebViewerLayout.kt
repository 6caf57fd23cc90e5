/*
 * Loads the page's URL, read from a string resource, only while the view is visible. A hidden view
 * loads nothing and does not load later by itself.
 */
package com.evsanor.pressreader.android.oem.viewcontroller.kym

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import app.reader.android.base.widget.ContentPage

/** A screen's web header: the page of the build's URL for the screen, loaded while the header shows. */
class KyMWebViewerLayout(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    fun loadPageContent(page: ContentPage) {
        if (visibility == VISIBLE) loadUrl(context.getString(page.url))
    }
}
