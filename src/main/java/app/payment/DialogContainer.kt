/*
 * An abstract base screen that adds one mutable dialogContent view, null until it is set.
 */
package app.payment

import android.os.Bundle
import android.view.View

/** A screen that shows its child screen inside a dialog frame, dialogContent. */
abstract class DialogContainer @JvmOverloads constructor(args: Bundle? = null) : BaseFragment(args) {
    @JvmField
    var dialogContent: View? = null
}
