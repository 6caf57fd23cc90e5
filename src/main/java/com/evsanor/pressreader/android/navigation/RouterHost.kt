/*
 * Each Conductor Router keeps its own backstack, so dialogs pushed on dialogRouter leave the
 * screen stack on router as it is.
 */
package com.evsanor.pressreader.android.navigation

import com.bluelinelabs.conductor.Router

/** An activity that hosts screens on a router and dialogs on a second one. */
interface RouterHost {
    val router: Router
    val dialogRouter: Router
}
