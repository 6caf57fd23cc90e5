/*
 * Has only getInstance, while the library's class adds error dialogs and more.
 */
package com.google.android.gms.common;

/** Stand-in for Play services' availability check (see GoogleApiAvailabilityLight). */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
