package com.evsanor.pressreader.android.reading.smartflow.nativeflow.adapter;

import com.evsanor.pressreader.android.reading.html.ArticleViewState;
import com.evsanor.pressreader.android.reading.smartflow.source.ArticleListSource;

/** The articles of the native text view, from their source, in its mode. */
public class NativeFlowAdapter {
    public final ArticleListSource source;
    public final ArticleViewState.Mode mode;

    public NativeFlowAdapter(ArticleListSource source, Object layoutProvider, Object fontSettings, Object itemListener,
            ArticleViewState.Mode mode, boolean pages, Object header) {
        this.source = source;
        this.mode = mode;
    }
}
