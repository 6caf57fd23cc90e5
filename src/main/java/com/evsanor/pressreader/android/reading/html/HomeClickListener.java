/*
 * Closes its flow root without animation and with notification, so the root's listener hears that
 * the flow closed.
 */
package com.evsanor.pressreader.android.reading.html;

import android.view.View;

import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;

/** The flow's home button: back to the pages. */
public class HomeClickListener implements View.OnClickListener {
    private final ArticleHtmlWebViewRoot root;

    public HomeClickListener(ArticleHtmlWebViewRoot root) {
        this.root = root;
    }

    @Override
    public void onClick(View view) {
        root.close(false, true);
    }
}
