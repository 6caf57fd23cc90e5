/*
 * A Conductor root screen whose view is an empty frame.
 */
package com.evsanor.pressreader.android.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller

/** An empty root, so that screens pushed above it can be popped back to nothing. */
class EmptyRootController : Controller() {
    /**
     * The frame takes the container's context and has no content or saved state to restore.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        FrameLayout(container.context)
}
