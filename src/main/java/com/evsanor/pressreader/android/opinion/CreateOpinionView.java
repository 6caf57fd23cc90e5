/*
 * A vertical LinearLayout with no content of its own; its children come from wherever it is
 * inflated or filled.
 */
package com.evsanor.pressreader.android.opinion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The panel in which a reader starts an opinion. */
public class CreateOpinionView extends LinearLayout {
    public CreateOpinionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
