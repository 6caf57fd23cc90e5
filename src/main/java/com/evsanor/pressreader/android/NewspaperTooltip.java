/*
 * A one-time hint tooltip attached to the activity's decor view. Its show check also records the
 * showing, so only the first check on the device answers true.
 */
package com.evsanor.pressreader.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.evsanor.pressreader.android.tooltip.Tooltip;

/** The reader's hint on how to show the controls: shown until the user has seen it once. */
public class NewspaperTooltip extends Tooltip {
    private final SharedPreferences prefs;

    public NewspaperTooltip(Context context, NewspaperView view, View content) {
        super(view.getWindow().getDecorView(), content);
        // Mode 0 is Context.MODE_PRIVATE; this user_state file is not the user_settings file that
        // PreferenceStore uses.
        prefs = context.getSharedPreferences("user_state", 0);
    }

    @Override
    protected boolean shouldShow() {
        if (prefs.getBoolean("newspaper_tooltip_shown", false)) {
            return false;
        }
        // The flag is written as soon as the check answers true, before the tooltip is displayed.
        prefs.edit().putBoolean("newspaper_tooltip_shown", true).apply();
        return true;
    }
}
