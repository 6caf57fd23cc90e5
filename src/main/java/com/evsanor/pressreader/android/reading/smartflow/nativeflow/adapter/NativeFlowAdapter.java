package com.evsanor.pressreader.android.reading.smartflow.nativeflow.adapter;

import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.reading.html.ArticleViewState;
import com.evsanor.pressreader.android.reading.smartflow.source.ArticleListSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import reader.app.core.common.data.article.ArticleItem;
import reader.app.core.common.ui.flow.items.FlowItem;
import reader.app.core.common.ui.flow.list.adapter.FlowAdapter;
import reader.app.core.common.ui.flow.model.ArticleModel;
import reader.app.core.common.ui.flow.translation.TranslationState;

/** The articles of the native text view, from their source, in its mode. */
public class NativeFlowAdapter extends FlowAdapter {
    public final ArticleListSource source;
    public final ArticleViewState.Mode mode;

    public NativeFlowAdapter(ArticleListSource source, Object layoutProvider, Object fontSettings, Object itemListener,
            ArticleViewState.Mode mode, boolean pages, Object header) {
        super(new TranslationState());
        this.source = source;
        this.mode = mode;
    }

    /** The layout's articles in page order, each with its story from the news server (the headline alone when it can't be had). */
    @Override
    protected List<FlowItem> loadItems(String languageIso) {
        String date = source.layout.getIssue().getIssueDateString();
        String issueId = source.layout.getIssue().getCid() + new SimpleDateFormat("yyyyMMdd", Locale.US).format(source.layout.getIssue().getIssueDate());
        List<FlowItem> rows = new ArrayList<>();
        for (Page page : source.layout.getPages()) {
            for (Article article : page.articles) {
                ArticleItem item;
                try {
                    item = ServiceLocator.instance.getArticleRepository().fetch(issueId, date, article.getId(), languageIso, 2);
                } catch (Exception e) {
                    item = new ArticleItem(article.getId(), issueId, date, 2);
                    item.title = article.getHeadline().text;
                }
                rows.add(new FlowItem(new ArticleModel(item)));
            }
        }
        return rows;
    }
}
