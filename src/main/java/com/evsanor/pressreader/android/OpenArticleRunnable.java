/*
 * Opens the text view at an article when run later, if the screen is still open and has a text
 * view.
 */
package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.core.layout.Article;

/** Opens an article in the text view once the reader shows its page; fromResult skips a missing one. */
public class OpenArticleRunnable implements Runnable {
    private final NewspaperView view;
    private final boolean fromResult;
    private final Article article;

    public OpenArticleRunnable(NewspaperView view, boolean fromResult, Article article) {
        this.view = view;
        this.fromResult = fromResult;
        this.article = article;
    }

    @Override
    public void run() {
        // With fromResult false, a null article still calls openSmartFlow(null). With fromResult
        // true, a null article does nothing.
        if (!view.isFinishing() && view.smartFlowView != null && (article != null || !fromResult)) {
            view.openSmartFlow(article);
        }
    }
}
