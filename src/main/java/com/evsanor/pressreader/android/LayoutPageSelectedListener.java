package com.evsanor.pressreader.android;

/** The page picked on a page slider: the page becomes it, and the reader shows it. */
public class LayoutPageSelectedListener extends NewspaperViewActions {
    public LayoutPageSelectedListener(NewspaperView view) {
        super(view);
    }
}
