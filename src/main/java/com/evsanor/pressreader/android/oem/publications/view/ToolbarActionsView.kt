/*
 * Inflates the delete and done actions and, once bound, routes them to the downloads view model:
 * delete removes the selected issues, and done leaves edit mode.
 */
package com.evsanor.pressreader.android.oem.publications.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.reader.android.base.home.downloads.viewmodel.DownloadedViewModel
import com.evsanor.theheraldeedition.android.R

/** The actions of the downloads' edit mode (layout toolbar_actions): delete the selected issues, or done. */
class ToolbarActionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar_actions, this, true)
    }

    fun bind(viewModel: DownloadedViewModel) {
        // A missing id is skipped by the ?. call, and binding again replaces both listeners.
        findViewById<android.view.View>(R.id.action_delete)?.setOnClickListener { viewModel.deleteSelected() }
        findViewById<android.view.View>(R.id.action_done)?.setOnClickListener { viewModel.setEditMode(false) }
    }
}
