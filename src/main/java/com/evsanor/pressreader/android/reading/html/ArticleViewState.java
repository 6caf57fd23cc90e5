/*
 * The two modes the text view can be attached in; SmartFlowView starts in SmartFlow.
 */
package com.evsanor.pressreader.android.reading.html;

/** What the text view shows. */
public class ArticleViewState {
    public enum Mode {
        SmartFlow, Search
    }
}
