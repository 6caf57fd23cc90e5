/*
 * Static helpers for screens: opening an issue through the app's router and turning off a
 * RecyclerView's item animations.
 */
package app.reader.android.base.data.helpers

import androidx.recyclerview.widget.RecyclerView
import app.reader.android.base.newspaper.open.OpenRequest
import com.evsanor.pressreader.android.BaseActivity
import com.evsanor.pressreader.android.di.ServiceLocator

/** Helpers of the screens. */
object UiHelper {
    /** Opens the request's issue over the activity through the navigator. */
    @JvmStatic
    fun openNewspaper(activity: BaseActivity?, request: OpenRequest, source: Any?) {
        ServiceLocator.instance.router.openIssue(activity, request)
    }

    /** Rows are rebound in place, without the fade of the default item animator. */
    @JvmStatic
    fun prepareRecyclerView(recyclerView: RecyclerView) {
        // With a null item animator, changed rows are redrawn at once, with no change animation.
        recyclerView.itemAnimator = null
    }
}
