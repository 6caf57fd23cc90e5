/*
 * An image button drawn on an oval background whose fill and border colours are set in code.
 */
package com.evsanor.pressreader.android.accounts.authorization.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An icon on an oval of a colour with a border. */
class OvalButton(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * The oval is created and set as the background during construction, so the setters colour the
     * shape that is shown.
     */
    private val oval = GradientDrawable().also { it.shape = GradientDrawable.OVAL; background = it }

    fun setColor(color: Int) = oval.setColor(color)

    /**
     * The border is one pixel per whole unit of density, at least 1: a density of 0.75 gives 1 and
     * 2.625 gives 2.
     */
    fun setBorderColor(color: Int) = oval.setStroke(Math.max(1, resources.displayMetrics.density.toInt()), color)
}
