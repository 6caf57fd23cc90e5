package app.payment

import android.graphics.Point

/** A screen shown as a dialog, or one that a dialog over it reports back to. */
interface DialogResultHost {
    /** Puts the dialog's width and height, at most maxHeight high, into outSize. */
    fun measureDialog(maxHeight: Int, outSize: Point) {}

    /** The dialog over this screen was closed. */
    fun onCancel() {}
}
