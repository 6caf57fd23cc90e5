/*
 * An edit text that open fills with the given text, makes visible and focuses; nothing here hides
 * it again.
 */
package com.evsanor.pressreader.android.reading.nativeflow.comments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The editor of a new opinion. */
public class AddOpinionView extends AppCompatEditText {
    public AddOpinionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the editor with the text given, ready to type. */
    public void open(String text) {
        setText(text);
        setVisibility(VISIBLE);
        requestFocus();
    }
}
