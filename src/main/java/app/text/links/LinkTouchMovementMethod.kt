/*
 * A movement method for TextView that catches finger-up events and finds the URLSpan under the
 * finger. It passes the span's URL to the listener instead of letting the span open it. All other
 * events go to LinkMovementMethod. Instances come only from create, which returns them as plain
 * MovementMethod.
 */
package app.text.links

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/** Lets a text's links be tapped, handing each tapped link's URL to a listener. */
class LinkTouchMovementMethod private constructor(private val listener: OnLinkClickListener) : LinkMovementMethod() {
    fun interface OnLinkClickListener {
        fun onLinkClick(url: String)
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event)
        // With no layout yet, before the text is measured, the tap is reported as not handled.
        val layout = widget.layout ?: return false
        // The touch y is moved into layout coordinates by removing the top padding and adding the
        // scroll. A tap 30 px down, with 10 px padding and 50 px scrolled, looks up y = 70.
        val line = layout.getLineForVertical(event.y.toInt() - widget.totalPaddingTop + widget.scrollY)
        val offset = layout.getOffsetForHorizontal(line, event.x - widget.totalPaddingLeft + widget.scrollX)
        // Spans are looked up at one character offset; if several URLSpans cover it, the first one
        // returned wins. A tap that is not on a link returns false.
        val span = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull() ?: return false
        listener.onLinkClick(span.url)
        // Returning true takes the up event, so the span's own onClick is not run.
        return true
    }

    companion object {
        @JvmStatic
        fun create(listener: OnLinkClickListener): MovementMethod = LinkTouchMovementMethod(listener)
    }
}
