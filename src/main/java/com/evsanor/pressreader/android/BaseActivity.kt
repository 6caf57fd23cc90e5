/*
 * The base of the app's activities, with hooks for subclasses to override. The two screen flags
 * default to false, the menu hook adds nothing, and result dispatch passes straight to
 * onActivityResult. runIssueAction runs the action at once on the calling thread.
 */
package com.evsanor.pressreader.android

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.evsanor.pressreader.android.core.issues.LibraryIssue
import com.evsanor.pressreader.android.widget.ActionMenuPopup
import com.evsanor.pressreader.android.widget.menu.ActionMenuItem

/** The base of the app's activities. */
abstract class BaseActivity : AppCompatActivity() {
    open fun isMainActivity() = false

    open fun isReadingActivity() = false

    /** Adds the screen's entries to the action menu. */
    open fun fillActionMenu(popup: ActionMenuPopup, items: MutableList<ActionMenuItem>) {}

    /** A result for the screen, from a screen of its routers. */
    open fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = onActivityResult(requestCode, resultCode, data)

    /** Runs an action on the issue's files. */
    fun runIssueAction(action: Runnable, issue: LibraryIssue) = action.run()
}
