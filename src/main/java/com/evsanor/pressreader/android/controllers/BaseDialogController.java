/*
 * Base class for screens shown over the reader's pages, with default handling of keys and
 * configuration changes that subclasses may override.
 */
package com.evsanor.pressreader.android.controllers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import app.payment.BaseFragment;

/** A screen that the reader shows over its pages, on its dialog router. */
public abstract class BaseDialogController extends BaseFragment {
    public BaseDialogController(Bundle args) {
        super(args);
    }

    /** A key for the screen: true if it took it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default no key is taken, so the key goes on to the reader.
        return false;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onConfigurationChanged(Configuration configuration) {
    }
}
