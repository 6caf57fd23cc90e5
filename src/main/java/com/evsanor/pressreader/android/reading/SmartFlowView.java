/*
 * A white scrolling TextView that shows headlines: the chosen article's, or every headline on the
 * issue's current page. attach stores the mode and the article source that reload reads.
 * showArticle stores the article, rebuilds the text and shows the view, while close hides it. With
 * notify set, the listener hears onModeChanged on show, and onClosed then onModeChanged on close.
 * NativeSmartFlow reuses the text, source and listener.
 */
package com.evsanor.pressreader.android.reading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.pdf.controller.PdfDocumentController;
import com.evsanor.pressreader.android.reading.html.ArticleViewState;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;
import com.evsanor.pressreader.android.reading.smartflow.viewmodel.SmartFlowViewModel;

import java.util.List;

import io.reactivex.Completable;

/**
 * The text view of the issue (SmartFlow): it shows an article as text over the pages; back and
 * close take it away and tell the listener.
 */
public class SmartFlowView extends FrameLayout {
    protected final TextView text;
    public ArticleHtmlWebViewRoot.Listener listener;
    protected ArticleViewState.Mode mode = ArticleViewState.Mode.SmartFlow;
    protected IssueArticleSource source;
    private Article article;


    public SmartFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        ScrollView scroll = new ScrollView(context);
        text = new TextView(context);
        text.setTextColor(0xFF212121);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Converts 16 dp to pixels: at density 2 this gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        scroll.addView(text);
        addView(scroll);
    }

    public void setListener(ArticleHtmlWebViewRoot.Listener listener) {
        this.listener = listener;
    }

    public void setPdfController(PdfDocumentController controller) {
    }

    public void attach(ArticleViewState.Mode mode, ViewGroup container, IssueArticleSource source, Activity activity,
            SmartFlowViewModel model) {
        this.mode = mode;
        this.source = source;
    }

    public ArticleViewState.Mode getMode() {
        return mode;
    }

    /** Shows the article; none shows the first of the page that the issue is open at. */
    public void showArticle(Article article) {
        this.article = article;
        // With a null article, reload lists every headline of the current page, not only the
        // first.
        reload(true);
        setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onModeChanged();
        }
    }

    public Article getArticle() {
        return article;
    }

    /** Shows the article again, or the articles of the current page when it has none. */
    public void reload(boolean force) {
        StringBuilder shown = new StringBuilder();
        if (article != null) {
            shown.append(article.getHeadline().text);
        } else if (source != null && source.issue.layout != null && source.issue.layout.getPage(source.issue.currentPage) != null) {
            for (Article a : source.issue.layout.getPage(source.issue.currentPage).articles) {
                // Headlines are joined with blank lines, and trim drops the trailing pair: "A" and
                // "B" become "A\n\nB".
                shown.append(a.getHeadline().text).append("\n\n");
            }
        }
        text.setText(shown.toString().trim());
    }

    /** Runs a script of the flow's page (bookmark and comment updates). */
    public void runScript(String script) {
    }

    /** The server of the articles' pictures; this flow shows none. */
    public ImageServer getImageServer() {
        return null;
    }

    public Completable markPagesRead(List<Page> pages) {
        return Completable.complete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back in the flow: it closes. */
    public void goBack() {
        // Back closes without animation and always notifies the listener.
        close(false, true);
    }

    public void close(boolean animate, boolean notify) {
        hide();
        // With notify false the view is only hidden, and the listener hears nothing.
        if (notify && listener != null) {
            listener.onClosed();
            listener.onModeChanged();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void destroy() {
        listener = null;
    }

    public void setActive(boolean active) {
    }

    public void onResume() {
    }

    public interface ImageServer {
        String getBaseUrl();
    }
}
