/*
 * Shows an order screen thumbnail at the size its state gives, and shows it again whenever the
 * state reports a change through its listener.
 */
package com.evsanor.pressreader.android.oem.publications.thumbnail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import app.home.order.model.OrderViewModel
import com.evsanor.theheraldeedition.android.R

/** An issue's cover on the order screen: its thumbnail image (R.id.thumbnail) in a frame, a placeholder until the image comes. */
class OrderThumbnailView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Looked up on each access, so the view needs a child with id thumbnail.
     */
    private val thumbnail: ImageView get() = findViewById(R.id.thumbnail)

    fun bindPlaceholder() {
        thumbnail.setImageResource(R.drawable.order_thumbnail_placeholder)
    }

    /** Takes the thumbnail's size and shows its image, now or when it comes. */
    fun bind(state: OrderViewModel.ThumbnailState) {
        // Needs existing layout params from a parent; assigning them back applies the new size.
        layoutParams = layoutParams.apply {
            width = state.width
            height = state.height
        }
        // Replaces any earlier listener, so only the view bound last hears later changes.
        state.listener = { show(state) }
        show(state)
    }

    private fun show(state: OrderViewModel.ThumbnailState) {
        val bitmap = state.bitmap
        if (bitmap == null) bindPlaceholder() else thumbnail.setImageBitmap(bitmap)
    }
}
