/*
 * BaseFragment.finish() hands results here instead of through onActivityResult.
 */
package app.payment

import android.content.Intent

/** A screen that takes the result another screen finished with. */
interface ResultHandler {
    fun handleResult(controller: BaseFragment, resultCode: Int, data: Intent?): Boolean
}
