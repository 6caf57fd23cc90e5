/*
 * Tells whether a user is signed in by asking the user settings on each call; it keeps no state of
 * its own.
 */
package com.evsanor.pressreader.android.core;

import com.evsanor.pressreader.android.di.ServiceLocator;

/** Tells whether a registered user is signed in. */
public class AuthManager {
    public boolean isAuthorized() {
        return ServiceLocator.instance.getUserSettings().isAuthorized();
    }
}
