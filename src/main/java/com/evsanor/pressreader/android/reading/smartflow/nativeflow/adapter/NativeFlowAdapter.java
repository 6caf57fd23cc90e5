/*
 * Drives the native text view of an issue. loadItems builds one flow row per article, and open
 * places an ArticleDetailsView over the NativeSmartFlow. load fetches the article with RxJava and
 * binds it on the main thread, then adds an opinions column and fills it from the author's
 * profile. As the details view's listener, this class reloads for related, opened or continued
 * articles, copies or sends text, and passes comment counts to the flow's listener. All requests
 * share one CompositeDisposable, and open and onArticleLoaded set flow, detailsView and
 * opinionsView.
 */
package com.evsanor.pressreader.android.reading.smartflow.nativeflow.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.reading.html.ArticleViewState;
import com.evsanor.pressreader.android.reading.nativeflow.ArticleDetailsView;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddCommentViewFlow;
import com.evsanor.pressreader.android.reading.smartflow.source.ArticleListSource;
import com.evsanor.theheraldeedition.android.R;
import app.opinion.Opinion;
import app.opinion.OpinionBinder;
import app.opinion.OpinionViewHolder;
import app.orders.net.ExternalSystemsQuery;
import app.profile.UserSocialData;
import app.reader.android.core.content.article.ArticleImage;
import app.reader.android.core.content.article.Page;
import app.reader.android.core.content.article.Tag;
import app.reader.android.core.content.article.Text;
import app.reader.shared.core.data.content.ArticleLink;
import app.reader.shared.core.data.content.LinkType;
import app.reader.shared.core.data.network.ArticleResponseMapper;
import app.reader.shared.core.reading.flow.tags.HashtagInfo;
import app.reader.shared.core.reading.modes.ReadingModes;
import app.reader.shared.core.sharing.ShareType;
import app.sharing.ArticleSharing;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import reader.app.core.common.data.article.ArticleItem;
import reader.app.core.common.ui.flow.items.FlowItem;
import reader.app.core.common.ui.flow.list.adapter.FlowAdapter;
import reader.app.core.common.ui.flow.model.ArticleModel;
import reader.app.core.common.ui.flow.translation.TranslationState;

/**
 * The articles of the native text view, from their source, in its mode. The article that the
 * reader opens is shown by an ArticleDetailsView over the flow, whose listener this is; the
 * author's opinions follow the article as rows.
 */
public class NativeFlowAdapter extends FlowAdapter implements ArticleDetailsView.ArticleDetailsListener, OpinionBinder.OpinionListener {
    public final ArticleListSource source;
    public final ArticleViewState.Mode mode;
    /**
     * Every server request's subscription is added here so that they can all be disposed together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by open. onBack, onMoreArticles, onShare and onArticleUpdated go through it, so open
     * must have run before those callbacks arrive.
     */
    public NativeSmartFlow flow;
    /**
     * Null until open gets an article, and null again after open(null). load's result handler and
     * most callbacks dereference it, so they belong to the time an article is shown.
     */
    public ArticleDetailsView detailsView;
    /**
     * The column of opinion rows inside the details view's content. A new one replaces it for each
     * loaded article.
     */
    public LinearLayout opinionsView;

    public NativeFlowAdapter(ArticleListSource source, Object layoutProvider, Object fontSettings, Object itemListener,
            ArticleViewState.Mode mode, boolean pages, Object header) {
        super(new TranslationState());
        this.source = source;
        this.mode = mode;
    }

    /** Shows the article of the issue in the article view; none takes the article view away. */
    public void open(NativeSmartFlow flow, Article article) {
        this.flow = flow;
        // A null article removes the details view, and the next article builds a fresh one.
        if (article == null) {
            if (detailsView != null) {
                flow.removeView(detailsView);
                detailsView = null;
            }
            return;
        }
        // Built once and reused, so opening another article only reloads the content of the same
        // view.
        if (detailsView == null) {
            detailsView = new ArticleDetailsView(flow.getContext(), null, null, null);
            detailsView.setListener(this);
            flow.addView(detailsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Content comes from the server, keyed by the article's issue article id, not from the
        // layout article passed in.
        load(article.getIssueArticleId());
    }

    /** Loads the article of the key from the server and binds it, then the author's opinions. */
    public void load(String key) {
        // A GET for articles/GetArticle on the account's service, with the key as a query
        // parameter. The mapped Article is delivered on the main thread because views are touched
        // there.
        ExternalSystemsQuery query = new ExternalSystemsQuery(source.service, "articles/GetArticle");
        query.uriBuilder.appendQueryParameter("key", key);
        // Binding comes first, since onRefresh (reached through onArticleLoaded) reads the author
        // from the details view's article. Then onArticleUpdated passes the comment count on. A
        // failed request only prints its stack trace, and the view keeps what it showed.
        disposables.add(query.get().map(ArticleResponseMapper.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(article -> {
                    detailsView.bindArticle(article, source.service, key, null, ReadingModes.Mode.SmartFlow, null);
                    onArticleLoaded(article);
                    onArticleUpdated(article);
                }, Throwable::printStackTrace));
    }

    @Override
    public void onArticleLoaded(app.reader.shared.core.data.content.Article article) {
        // Drops the previous article's column, so columns do not pile up when several articles
        // load into the same view.
        if (opinionsView != null) {
            detailsView.articleContent.removeView(opinionsView);
        }
        opinionsView = new LinearLayout(detailsView.getContext());
        opinionsView.setOrientation(LinearLayout.VERTICAL);
        // Appended last, so the opinions sit below the article's other content.
        detailsView.articleContent.addView(opinionsView);
        onRefresh();
    }

    /** The author's opinions from the server, one row each. */
    @Override
    public void onRefresh() {
        // With no shown article there is no author to ask about.
        if (detailsView == null || !detailsView.hasArticle()) {
            return;
        }
        // Captures the current column, so rows that arrive late land in the column of the article
        // that asked, even after a newer column has replaced it.
        LinearLayout rows = opinionsView;
        // The path is social/profiles/<author user id>/full, and the JSON is parsed into
        // UserSocialData before switching to the main thread.
        disposables.add(new ExternalSystemsQuery(source.service, "social/profiles/" + detailsView.article.author.getUserId() + "/full").get()
                .map(json -> new UserSocialData().parse(json))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Cleared first, so a second refresh replaces the rows instead of doubling
                    // them.
                    rows.removeAllViews();
                    for (Opinion opinion : data.stats.opinions) {
                        View row = LayoutInflater.from(rows.getContext()).inflate(R.layout.opinion_item, rows, false);
                        OpinionViewHolder holder = new OpinionViewHolder(row);
                        holder.bind(opinion);
                        // Binding with this adapter routes the row's events to this class's
                        // OpinionListener methods.
                        OpinionBinder.bind(holder, this);
                        rows.addView(row);
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void onSelected(Opinion opinion) {
        // Both selection callbacks end in the same dialog, which shows the opinion's text with an
        // OK button.
        onOpinionSelected(opinion);
    }

    @Override
    public void onOpinionSelected(Opinion opinion) {
        new AlertDialog.Builder(detailsView.getContext()).setMessage(opinion.text).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Copies the article's text with the copyright footer to the clipboard, or sends it by e-mail
     * (the HTML body, with the article's JSON) where the account may share.
     */
    @Override
    public void onShare(ShareType type) {
        app.reader.shared.core.data.content.Article shown = detailsView.article;
        // Converted once to the sharing model, which both branches use.
        app.reader.android.core.content.article.Article shared = sharedArticle(shown);
        if (type == ShareType.Copy) {
            // The headline, then the text blocks, with a blank line between each: headline "H" and
            // blocks "a", "b" give "H\n\na\n\nb".
            ArticleSharing.copyToClipboard(shown.getHeadlineBlock().text + "\n\n" + TextUtils.join("\n\n", shared.textBlocks));
        } else if (ArticleSharing.isArticleShareable(source.service)) {
            // The key is URI-encoded so that ':' and other reserved characters survive in the
            // query string.
            String url = ServiceLocator.instance.getNetworkClient().getBaseUrl() + "articles/GetArticle?key=" + Uri.encode(shown.getKey());
            String html = ArticleSharing.buildShareHtml(shared, url);
            // Carries the body as HTML, as plain text rendered from the same HTML for apps that
            // ignore HTML, and the article JSON under its own extra.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/html")
                    .putExtra(Intent.EXTRA_SUBJECT, shown.getHeadlineBlock().text)
                    .putExtra(Intent.EXTRA_HTML_TEXT, html)
                    .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html))
                    .putExtra("article_json", ArticleSharing.buildArticleJson(shared, url).toString());
            // A chooser with no title lets the user pick the app each time, started from the
            // flow's context.
            flow.getContext().startActivity(Intent.createChooser(send, null));
        }
    }

    /** The shown article as sharing reads it. */
    static app.reader.android.core.content.article.Article sharedArticle(app.reader.shared.core.data.content.Article shown) {
        app.reader.android.core.content.article.Article a = new app.reader.android.core.content.article.Article();
        // The shown key serves as id, article id and uid alike.
        a.id = a.articleId = a.uid = shown.getKey();
        a.title = new Text(shown.getHeadlineBlock().text);
        a.byline = shown.bylineBlock == null ? null : new Text(shown.bylineBlock.text);
        a.subtitle = shown.subtitleBlock == null ? null : new Text(shown.subtitleBlock.text);
        a.copyright = shown.copyrightBlock == null ? null : new Text(shown.copyrightBlock.text);
        a.postsCount = shown.commentsCount;
        a.page = new Page();
        // The page number is the key's trailing run of digits: "abc:12" gives 12. A key that does
        // not end in a digit is left whole by replaceAll, and parseInt then throws
        // NumberFormatException.
        a.page.number = Integer.parseInt(shown.getKey().replaceAll(".*?(\\d+)$", "$1"));
        // Section and page name both take the section key.
        a.page.section = a.page.name = shown.sectionKey;
        a.issue = new app.reader.android.core.content.article.Article.Issue();
        a.issue.id = shown.issueKey;
        a.issue.language = shown.language;
        a.issue.title = shown.source.getTitle();
        a.issue.date = shown.source.date;
        for (app.reader.shared.core.data.content.TextBlock block : shown.textBlocks) {
            a.textBlocks.add(block.text);
        }
        for (HashtagInfo info : shown.tags) {
            Tag tag = new Tag();
            tag.id = tag.displayName = info.name;
            // Every tag gets the same weight of 1, so none outranks another.
            tag.weight = 1;
            a.tags.add(tag);
        }
        for (app.reader.shared.core.data.content.ArticleBlock block : shown.images) {
            ArticleImage image = new ArticleImage();
            image.size = new ArticleImage.Size(block.size.width, block.size.height);
            image.url = block.url;
            image.regId = block.uuid;
            // Each image points back to the article it belongs to.
            image.sourceArticle = a;
            a.images.add(image);
        }
        return a;
    }

    @Override
    public void onRelatedArticleSelected(app.reader.shared.core.data.content.Article article) {
        // A related article replaces the shown one in the same details view, through load.
        load(article.getKey());
    }

    @Override
    public void openArticle(app.reader.shared.core.data.content.Article article, int xOffset, int yOffset, View view, boolean barsScrolled) {
        // The offsets, view and bar flag are not needed here. The article is simply reloaded by
        // its key into the details view.
        load(article.getKey());
    }

    /** Goes on with the article where its continuation link leads. */
    @Override
    public void onContinueReading(app.reader.shared.core.data.content.Article article) {
        // Only the first continuation link is followed. With none, the call does nothing.
        for (ArticleLink link : article.links) {
            if (link.type == LinkType.Continuation) {
                load(link.target);
                return;
            }
        }
    }

    @Override
    public void onBack() {
        flow.goBack();
    }

    /** The flow's list of the page's articles. */
    @Override
    public void onMoreArticles() {
        flow.showArticle(null);
    }

    @Override
    public void onShowComments() {
        // The comments come at the end of the content, so the scroll container jumps to its
        // bottom.
        detailsView.scrollContainer.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void showProgress(boolean isVisible) {
        detailsView.progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHashtagSelected(HashtagInfo tag) {
    }

    @Override
    public void onCommentsRequested(app.reader.shared.core.data.content.Article article) {
        // Handled like onShowComments: the view scrolls instead of opening a separate comments
        // screen.
        onShowComments();
    }

    @Override
    public void onAddComment(AddCommentViewFlow mode) {
    }

    /** The reading screen's page learns the article's comment count (its key is "issue:article"). */
    @Override
    public void onArticleUpdated(app.reader.shared.core.data.content.Article article) {
        // Without a listener the count is dropped.
        if (flow.listener != null) {
            // Strips the issue part of the key: "issue:article" gives "article". A key without ':'
            // gives indexOf -1, and substring(0) keeps it whole.
            flow.listener.onCommentsCountChanged(article.getKey().substring(article.getKey().indexOf(':') + 1), article.commentsCount);
        }
    }

    @Override
    public void onAuthorSelected(app.reader.shared.core.data.content.Article article) {
    }

    @Override
    public void onSourceSelected(app.reader.shared.core.data.content.Article article) {
    }

    /** The layout's articles in page order, each with its story from the news server (the headline alone when it can't be had). */
    @Override
    protected List<FlowItem> loadItems(String languageIso) {
        String date = source.layout.getIssue().getIssueDateString();
        // The cid followed by the issue date as yyyyMMdd, formatted in the US locale so the digits
        // stay ASCII whatever the device locale is.
        String issueId = source.layout.getIssue().getCid() + new SimpleDateFormat("yyyyMMdd", Locale.US).format(source.layout.getIssue().getIssueDate());
        List<FlowItem> rows = new ArrayList<>();
        // Pages in layout order, then each page's articles in order, so the rows follow the paper.
        for (com.evsanor.pressreader.android.core.layout.Page page : source.layout.getPages()) {
            for (Article article : page.articles) {
                ArticleItem item;
                try {
                    // Each fetch returns before the next starts, so the time taken grows with the
                    // number of articles.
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
