package app.home.library

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

/** Lays the group out again once its layout transition ends, then stops listening. */
class TransitionEndListener(private val group: ViewGroup) : LayoutTransition.TransitionListener {
    override fun startTransition(transition: LayoutTransition, container: ViewGroup?, view: View?, transitionType: Int) {}

    override fun endTransition(transition: LayoutTransition, container: ViewGroup?, view: View?, transitionType: Int) {
        transition.removeTransitionListener(this)
        group.requestLayout()
    }
}
