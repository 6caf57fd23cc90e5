/*
 * A button with two extra calls: setLoading disables it while work runs, and setState swaps its
 * text, left icon and activated flag together.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** A button that shows a state (its text and whether it is on) and waits while loading. */
public class ButtonEx extends AppCompatButton {
    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(boolean loading) {
        setEnabled(!loading);
    }

    public void setState(int textRes, int iconRes, boolean on) {
        setText(textRes);
        // An iconRes of 0 shows no icon.
        setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        setActivated(on);
    }
}
