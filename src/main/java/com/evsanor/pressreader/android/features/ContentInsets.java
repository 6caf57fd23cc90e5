/*
 * Gives screens the top and bottom space to keep content clear of; the top is the status bar's
 * height, read with the locator's context, so ServiceLocator.start must have run first.
 */
package com.evsanor.pressreader.android.features;

import com.evsanor.pressreader.android.common.util.AndroidUtils;
import com.evsanor.pressreader.android.di.ServiceLocator;

/** The space that the system bars take at the top and the bottom of the screen. */
public final class ContentInsets {
    private ContentInsets() {
    }

    public static int getTop() {
        return AndroidUtils.getStatusBarHeight(ServiceLocator.instance.context);
    }

    public static int getBottom() {
        return 0;
    }
}
