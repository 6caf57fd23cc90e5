/*
 * Shows a scrolling two-column grid of flow items under a toolbar, search view, an optional bottom
 * tool bar and a translation disclaimer, and reports reading progress as the user scrolls. The
 * constructor inflates article_flow, puts the subclass's list layout (getFlowViewId) into it, and
 * wires clicks according to the mode. It also installs a scroll listener that, once scrolling
 * settles, measures each visible article and passes a fresh HighlightState to the highlight
 * controller. The adapter field is not set here: HomeFeedView assigns it in initFlow. The span
 * lookup, scroll, translation and reload paths all read it, so it must be set before they run.
 * Choosing a translation updates the adapter's translation state and reloads the list at the same
 * first visible position; release removes the listeners and subscriptions added here.
 */
package com.evsanor.pressreader.android.reading.nativeflow.flows;

import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.RecyclerViewEx;
import com.evsanor.theheraldeedition.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import pdf.source.PdfSource;

import com.evsanor.pressreader.android.events.RxBus;
import reader.app.core.common.data.analytics.consumers.ArticleConsumer;
import reader.app.core.common.data.analytics.highlight.HighlightController;
import app.orders.api.client.info.ClientInfo;
import reader.app.core.common.data.analytics.highlight.state.HighlightState;
import reader.app.core.common.data.article.ArticleItem;
import app.orders.document.Document;
import reader.app.core.common.data.events.NavigationEvent;
import app.orders.log.Logger;
import reader.app.core.common.data.tracking.TopNewsTracker;
import reader.app.core.common.data.translation.model.TranslationSelection;
import com.evsanor.pressreader.android.di.ServiceLocator;
import reader.app.core.common.ui.flow.FlowView;
import reader.app.core.common.ui.flow.actions.AddOpinionClickListener;
import reader.app.core.common.ui.flow.actions.FlowCallbacks;
import reader.app.core.common.ui.flow.actions.FlowEventObserver;
import reader.app.core.common.ui.flow.actions.FontClickListener;
import reader.app.core.common.ui.flow.actions.ListenClickListener;
import reader.app.core.common.ui.flow.actions.MenuClickListener;
import reader.app.core.common.ui.flow.actions.PagePreviewClickListener;
import reader.app.core.common.ui.flow.actions.ScrollRestoreRunnable;
import reader.app.core.common.ui.flow.actions.ToolbarTocClickListener;
import reader.app.core.common.ui.flow.dialogs.TranslationDialog;
import reader.app.core.common.ui.flow.items.FlowItem;
import reader.app.core.common.ui.flow.list.FlowEvents;
import app.reader.android.base.flux.adapters.listeners.FlowListener;
import reader.app.core.common.ui.flow.list.TopNewsScrollListener;
import reader.app.core.common.ui.flow.list.adapter.FlowAdapter;
import reader.app.core.common.ui.flow.model.ArticleModel;
import reader.app.core.common.ui.flow.model.ItemModel;
import reader.app.core.common.ui.flow.translation.LanguageTranslationState;
import reader.app.core.common.ui.flow.translation.TranslationState;
import reader.app.core.common.ui.mode.FlowKind;
import app.account.api.AccountApi;
import reader.app.core.common.widget.PopupDialog;
import reader.app.core.common.widget.decoration.ItemSpacingDecoration;

/**
 * Subclasses supply the list layout by overriding getFlowViewId and provide the adapter that every
 * list operation here goes through.
 */
public abstract class FlowBlockListView extends CoordinatorLayout implements FlowView {
    public FlowCallbacks flowCallbacks;
    public FlowListener flowListener;
    public final Toolbar toolbar;
    public final TextView titleView;
    public final TextView positionTextView;
    public final ImageView menuView;
    public RecyclerViewEx recyclerView;
    public GridLayoutManager gridLayoutManager;
    /**
     * Holds the Refresh event subscription made at the end of the constructor; release clears it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public Document contentLoader;
    public PdfSource viewModelFactory;
    public FlowAdapter adapter;
    public FlowKind.Mode mode;
    public final ImageView homeIconView;
    public PopupDialog popupDialog;
    public boolean backButtonVisible;
    public SearchView searchView;
    /**
     * Last visible range the scroll listener reported; a settle with the same first and last
     * positions is skipped so the same view is not reported twice.
     */
    public int lastVisiblePosition;
    public int firstVisiblePosition;
    /**
     * Built once in the constructor with a client name picked by mode, refilled by each scroll
     * report and released in release.
     */
    public final HighlightController highlightController;
    
    public View translationDisclaimerView;

    public final View bottomBar;

    /**
     * Any layout change, such as a rotation or resize, closes an open popup and shows a new
     * translation dialog in its place. It then queues a scroll restore.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = new RecyclerViewEx.LayoutChangeListener() {
        
        @Override
        public void onLayoutChanged(final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (FlowBlockListView.this.popupDialog != null && FlowBlockListView.this.popupDialog.isShowing()) {
                FlowBlockListView.this.popupDialog.dismiss();
                // Cleared before showTranslationDialog so that method does not dismiss the dialog
                // a second time.
                FlowBlockListView.this.popupDialog = null;
                FlowBlockListView.this.showTranslationDialog();
            }
            // Posted rather than run directly, so the restore happens after the current layout
            // pass has placed the children.
            post(new ScrollRestoreRunnable(FlowBlockListView.this));
        }
    };

    public FlowBlockListView(final NativeSmartFlow flowView, final FlowKind.Mode mode, final FlowCallbacks flowCallbacks, PdfSource viewModelFactory, final FlowListener flowListener) {
        super(flowView.getContext());

        final LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflated against this view for its layout params but not attached, so it can be added
        // explicitly once the list layout is inside it.
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.article_flow, (ViewGroup) this, false);
        final View flowContent = inflater.inflate(this.getFlowViewId(), (ViewGroup) this, false);
        // Index 0 makes the list the first child, so the toolbar, bars and disclaimer that follow
        // are drawn over it.
        viewGroup.addView(flowContent, 0);
        this.addView((View) viewGroup);

        View opinionIcon = findViewById(R.id.add_opinion_icon);
        // The add-opinion icon is only shown in Opinion mode; its click listener is set in every
        // mode.
        opinionIcon.setVisibility(mode.equals(FlowKind.Mode.Opinion) ? View.VISIBLE : View.GONE);
        opinionIcon.setOnClickListener(new AddOpinionClickListener(this));



        toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setPadding(0,0,0,0);

        titleView = toolbar.findViewById(R.id.toolbar_spinner);
        TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_text);
        positionTextView = toolbar.findViewById(R.id.title_current_position);
        View toolbarBackgroundView = findViewById(R.id.toolbarBackgroundView);
        recyclerView = findViewById(R.id.list);
        homeIconView = findViewById(R.id.homeIcon);
        menuView = findViewById(R.id.menu);

        this.searchView = findViewById(R.id.articleFlowSearchView);
        this.searchView.setSmartFlowView(flowView);

        ViewGroup searchContainerView = findViewById(R.id.searchTintParent);
        searchContainerView.addView(this.searchView.getTintView());
        this.searchView.setHint(getResources().getString(R.string.search_discover));
        this.searchView.setListener(new SearchView.Listener() {
        });

        this.bottomBar = findViewById(R.id.bottom);
        // Only SmartFlow keeps the bottom bar, and only there are the table of contents, listen,
        // font and page preview buttons wired; other modes hide the bar.
        if (mode != FlowKind.Mode.SmartFlow) {
            bottomBar.setVisibility(View.GONE);
        } else {
            findViewById(R.id.toolbar_toc).setOnClickListener(new ToolbarTocClickListener(this));
            final View listenView = findViewById(R.id.tools_listen);
            listenView.setOnClickListener(new ListenClickListener(this));
            final View fontView = findViewById(R.id.tools_font);
            fontView.setOnClickListener(new FontClickListener(this));
            final View pagePreviewView = findViewById(R.id.page_preview_2);
            pagePreviewView.setOnClickListener(new PagePreviewClickListener(this));
        }

        this.flowCallbacks = flowCallbacks;
        this.flowListener = flowListener;
        this.viewModelFactory = viewModelFactory;
        // Two spans per row. An item spanning 1 takes half the width and an item spanning 2 takes
        // a full row.
        this.gridLayoutManager = new GridLayoutManager(this.getContext(), 2) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(final int position) {
                // Positions outside the adapter's range get the full width of 2 instead of
                // indexing past the item list.
                if (position <= -1 || position >= FlowBlockListView.this.adapter.getItemCount()) {
                    return 2;
                }
                return FlowBlockListView.this.adapter.items.get(position).getSpanSize();
            }
        };
        // Span indexes are cached between layouts instead of being recomputed from position 0 each
        // time.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        this.gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        // Once scrolling stops, report reading progress of the visible articles
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Only the idle state (0) reports; drags and flings in progress are ignored.
                if (newState != 0) {
                    return;
                }
                try {
                    final ArrayList<ArticleItem> list = new ArrayList<ArticleItem>();
                    // The first completely visible item, if it is an article, becomes the
                    // displayed article passed to the callbacks.
                    final int anchorPosition = FlowBlockListView.this.gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                    final int firstPosition = FlowBlockListView.this.gridLayoutManager.findFirstVisibleItemPosition();
                    final int lastPosition = FlowBlockListView.this.gridLayoutManager.findLastVisibleItemPosition();
                    // -1 means the layout manager has no visible item, which happens with an empty
                    // list.
                    if (firstPosition == -1 || lastPosition == -1 || (FlowBlockListView.this.firstVisiblePosition == firstPosition && FlowBlockListView.this.lastVisiblePosition == lastPosition)) {
                        return;
                    }
                    FlowBlockListView.this.firstVisiblePosition = firstPosition;
                    FlowBlockListView.this.lastVisiblePosition = lastPosition;
                    final HighlightState highlightState = new HighlightState();
                    // The list height is the denominator for each article's visible fraction.
                    final int height = FlowBlockListView.this.recyclerView.getHeight();
                    ArticleItem displayedArticle = null;
                    String articleId = null;
                    // articleId ends up as the id of the last visible item that has one, and
                    // TopNews tracking uses it.
                    for (int i = firstPosition; i <= lastPosition; ++i) {
                        final FlowItem item = FlowBlockListView.this.adapter.getItem(i);
                        if (item != null && item.model != null && item.model.getArticleId() != null) {
                            articleId = item.model.getArticleId();
                        }
                        if (item.model instanceof ArticleModel) {
                            final View itemView = FlowBlockListView.this.gridLayoutManager.findViewByPosition(i);
                            // For a list 1000 high and an item 400 high: fully inside gives 0.4;
                            // with top -100 it gives (400-100)/1000 = 0.3; with top 800 it runs
                            // off the bottom and gives (1000-800)/1000 = 0.2.
                            float visibleFraction = 1.0f * itemView.getHeight() / height;
                            if (itemView.getTop() < 0) {
                                visibleFraction = (itemView.getHeight() + itemView.getTop()) * 1.0f / height;
                            }
                            else if (itemView.getHeight() + itemView.getTop() > height) {
                                visibleFraction = (height - itemView.getTop()) * 1.0f / height;
                            }
                            float bestPartRead = 0.0f;
                            final ArticleModel articleModel = (ArticleModel)item.model;
                            final TextView textView = itemView.findViewById(R.id.description);
                            if (textView != null) {
                                final Layout layout = textView.getLayout();
                                if (layout != null) {
                                    // Character offset where the last laid-out line of the
                                    // description ends, which is how much of the article text the
                                    // card displays.
                                    final float textEnd = layout.getLineEnd(layout.getLineCount() - 1) * 1.0f;
                                    final ArticleItem lastReadArticle = articleModel.article;
                                    // The total text length is computed once, by summing paragraph
                                    // lengths, and kept on the article. If reading paragraphs
                                    // throws, the sum keeps whatever it had reached.
                                    if (lastReadArticle.textLength == 0.0f) {
                                        try {
                                            for (String paragraph : lastReadArticle.getParagraphs()) {
                                                lastReadArticle.textLength += paragraph.length();
                                            }
                                        }
                                        catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // For example, 300 characters laid out of 1200 gives 0.25. The
                                    // value is capped at 1.0 when it is recorded; an article with no
                                    // text counts as not read.
                                    if (articleModel.article.textLength > 0) {
                                        bestPartRead = textEnd / articleModel.article.textLength;
                                    }
                                }
                            }
                            // Each visible article is recorded with a start of 0, its fraction
                            // read and its visible fraction, plus its issue id, issue date and
                            // language.
                            highlightState.addItem(articleModel.article.getId(), 0.0f, Math.min(1.0f, bestPartRead), visibleFraction, false, articleModel.article.issueId, articleModel.article.issueDate, articleModel.article.language);
                            list.add(articleModel.article);
                            if (anchorPosition == i) {
                                displayedArticle = articleModel.article;
                            }
                            // Loads each visible article through the repository on every reported
                            // settle; ArticleConsumer receives the result and errors are only
                            // printed.
                            ServiceLocator.instance.getArticleRepository().load(articleModel.article).subscribe(new ArticleConsumer(articleModel.article), Throwable::printStackTrace);
                        }
                    }
                    final HighlightController highlightController = FlowBlockListView.this.highlightController;
                    // The old state is flushed before it is replaced, so the data gathered up to
                    // now is handed over before the controller restarts with the new visible set.
                    highlightController.flush();
                    highlightController.state = highlightState;
                    FlowBlockListView.this.highlightController.start();
                    ArticleItem article = displayedArticle;
                    // With no fully visible article, the middle one of the visible articles is
                    // used: 5 articles give index (int)2.5 = 2, and 4 give index 2.
                    if (displayedArticle == null) {
                        if (!list.isEmpty()) {
                            article = list.get((int)(list.size() / 2.0f));
                        }
                    }
                    // SmartFlow records the displayed article through the callbacks; TopNews
                    // instead tracks the last visible article id. Tracking errors are dropped by
                    // onErrorComplete.
                    if (mode == FlowKind.Mode.SmartFlow) {
                        FlowBlockListView.this.flowCallbacks.setLastArticleDisplayed(FlowBlockListView.this, article);
                    }
                    if (mode == FlowKind.Mode.TopNews && articleId != null) {
                        TopNewsTracker.track(articleId).onErrorComplete().subscribe();
                    }
                }
                catch (Exception ex) {
                    // Any failure while measuring is logged and ignored, so scrolling keeps
                    // working.
                    Logger.error("NativeSmartFlowView", ex);
                }
            }
        });
        // TopNews adds a second scroll listener beside the reporting one.
        if (mode == FlowKind.Mode.TopNews) {
            this.recyclerView.addOnScrollListener(new TopNewsScrollListener());
        }
        this.recyclerView.addItemDecoration(new ItemSpacingDecoration());
        this.mode = mode;
        // The switch uses enum ordinals, so the client name for ordinals 1 to 3 depends on the
        // declaration order of FlowKind.Mode. Every other ordinal reports as Articles.
        switch (mode.ordinal()) {
            case 1:
                this.highlightController = new HighlightController(new ClientInfo("Search", 1), ServiceLocator.instance.getHighlightSettings());
                break;
            case 2:
                this.highlightController = new HighlightController(new ClientInfo("Topnews", 1), ServiceLocator.instance.getHighlightSettings());
                break;
            case 3:
                this.highlightController = new HighlightController(new ClientInfo("Bookmarks", 1), ServiceLocator.instance.getHighlightSettings());
                break;
            default:
                this.highlightController = new HighlightController(new ClientInfo("Articles", 1), ServiceLocator.instance.getHighlightSettings());
                break;
        }
        this.menuView.setOnClickListener(new MenuClickListener(this));
        final int ordinal = mode.ordinal();
        // The modes with ordinals 5 and 6 remove the list's padding.
        if (ordinal == 5 || ordinal == 6) {
            this.recyclerView.setPadding(0, 0, 0, 0);
        }
        // A back arrow aligned to the start; tapping it calls onBack when callbacks were supplied.
        this.setBackButton(R.drawable.ic_arrow_back_black_24dp, true, true, (View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (flowCallbacks != null) {
                    flowCallbacks.onBack();
                }
            }
        });
        translationDisclaimerView = findViewById(R.id.translation_disclaimer);

        new LinkedList<View>() {
            {
                this.add(bottomBar);
                this.add(translationDisclaimerView);
            }
        };


        // Only a visible bottom bar, which at this point means SmartFlow, waits for its first
        // layout to learn its height. The listener removes itself so it runs once, then tags the
        // bar with 4dp and the disclaimer with minus the bar height used by getBottomBarHeight.
        if (this.bottomBar.getVisibility() == View.VISIBLE) {
            this.bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    bottomBar.setTag(-1577058304, AccountApi.dpToPx(4));
                    translationDisclaimerView.setTag(-1593835520, -getBottomBarHeightOf(FlowBlockListView.this));
                }
            });
        }
        final TextView translationTextView = translationDisclaimerView.findViewById(R.id.show_original);
        translationTextView.setPaintFlags(8);
        translationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Showing the original hides the disclaimer and resets the translation state: both
                // item sets emptied, no target language. It then reloads in place with no
                // callback.
                translationDisclaimerView.setVisibility(View.GONE);
                final TranslationState state = adapter.translationState;
                state.translatedItems.clear();
                state.originalItems.clear();
                state.translatedLanguageIso = null;
                state.notifyChanged();
                FlowBlockListView.this.reloadWithCallback(null);
            }
        });
        translationDisclaimerView.findViewById(R.id.translated_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The info button shows the translation disclaimer text in an alert with no title.
                ServiceLocator.instance.getAlertDialogFactory().createAlert(FlowBlockListView.this.getContext(), null, FlowBlockListView.this.getContext().getString(R.string.translation_disclaimer)).show();
            }
        });
        // Removed again in release, so the popup and scroll restore logic stops with the view.
        this.addOnLayoutChangeListener(this.layoutChangeListener);
        // Refresh events are handled on the main thread; the subscription lives in disposables.
        this.disposables.add(RxBus.instance.observe(FlowEvents.Refresh.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowEventObserver(this)));
    }

    /**
     * Static access to the private height, used from the anonymous listeners in the constructor.
     */
    public static int getBottomBarHeightOf(FlowBlockListView view) {
        return view.getBottomBarHeight();
    }

    private int getBottomBarHeight() {
        // The bar's height less 4dp; a bar 56dp tall gives 52dp. It reads 0 less 4dp before the
        // bar has been laid out.
        return bottomBar.getHeight() - AccountApi.dpToPx(4);
    }

    /**
     * Compact layout applies on tablets, or when the user has turned compact mode on.
     */
    public boolean usesCompactLayout() {
        return AccountApi.isTablet() || ServiceLocator.instance.getUserSettings().isCompactMode();
    }

    @Override
    public void onTranslationSelected(final TranslationSelection selection) {
        final TranslationState state = this.adapter.translationState;
        state.translatedLanguageIso = selection.languageIso;
        state.notifyChanged();
        if (mode == FlowKind.Mode.TopNews) {
            // Scans from one item before the first visible position. A start of -2 means the first
            // position was -1, so nothing is visible and the scan is skipped.
            int start = gridLayoutManager.findFirstVisibleItemPosition() - 1;
            final int lastPosition = gridLayoutManager.findLastVisibleItemPosition();
            String id = null;
            if (start != -2 && lastPosition != -1) {
                for (int j = Math.max(0, start); j <= lastPosition; ++j) {
                    final ItemModel model = this.adapter.getItem(j).model;
                    if (model != null && model.getArticleId() != null) {
                        id = model.getArticleId();
                    }
                }
            }
            if (id != null) {
                // The cast relies on the adapter's state being a LanguageTranslationState, which
                // HomeFeedView's initFlow creates. The same id is stored as both the first and
                // last visible article.
                final LanguageTranslationState languageState = (LanguageTranslationState)this.adapter.translationState;
                languageState.firstVisibleArticleId = id;
                languageState.lastVisibleArticleId = id;
            }
        }
        this.reloadWithCallback(new Runnable() {
            @Override
            public void run() {
                translationDisclaimerView.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.translated_into)).setText(ServiceLocator.instance.context.getString(R.string.translated_into, new Locale(selection.languageIso).getDisplayLanguage(Locale.getDefault())));
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    // With a bottom bar, the disclaimer is lifted by the bar height so it sits
                    // just above the bar.
                    translationDisclaimerView.setTranslationY(-getBottomBarHeightOf(FlowBlockListView.this));
                    bottomBar.setTranslationY(0);
                }
            }
        });
    }

    public final void reloadWithCallback(final Runnable callback) {
        // The cast holds because GridLayoutManager extends LinearLayoutManager. The position is
        // captured before the reload and scrolled back to afterwards, so the user stays at the
        // same item.
        final int position = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        final FlowAdapter flowAdapter = this.adapter;
        // The callback is stored on the adapter before reload, so the adapter decides when it
        // runs; null means nothing runs.
        flowAdapter.reloadCallback = callback;
        flowAdapter.reload();
        this.recyclerView.getLayoutManager().scrollToPosition(position);
    }

    public final void postNavigationEvent(final NavigationEvent.Type type) {
        final RxBus bus = RxBus.instance;
        final NavigationEvent event = new NavigationEvent(type, null);
        // Emits straight onto the bus subject with a null second argument, so any subscriber to
        // NavigationEvent gets only the type.
        bus.subject.onNext(event);
    }

    public void showTranslationDialog() {
        // Any open popup is dismissed before being replaced, so only one dialog is showing at a
        // time.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        popupDialog = new TranslationDialog(this.getContext());
        popupDialog.show();
    }

    public FlowKind.Mode getMode() {
        return this.mode;
    }

    public int getFlowViewId() {
        return R.layout.article_flow_recycler_view;
    }

    /**
     * Undoes the constructor's layout listener, highlight controller and event subscription, and
     * detaches the adapter. clear disposes the subscriptions but leaves the composite usable.
     */
    public void release() {
        this.removeOnLayoutChangeListener(this.layoutChangeListener);
        this.highlightController.release();
        this.recyclerView.setAdapter((RecyclerView.Adapter)null);
        this.disposables.clear();
    }

    public void setToolbarTitle(final String s, final View.OnClickListener onClickListener) {
        this.titleView.setText((CharSequence)s);
        int visibility;
        // An empty or null title hides the title view but keeps its space (INVISIBLE rather than
        // GONE). A null listener leaves any earlier listener in place.
        if (TextUtils.isEmpty((CharSequence)s)) {
            visibility = INVISIBLE;
        }
        else {
            visibility = VISIBLE;
        }
        this.titleView.setVisibility(visibility);
        if (onClickListener != null) {
            this.titleView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public String getTranslatedLanguageIso() {
        // Null when no translation is active, including after Show original resets it.
        return this.adapter.translationState.translatedLanguageIso;
    }

    /**
     * Sets the icon and its click action and shifts the search view: a left margin of 12dp when
     * aligned to start, or 44 + 12 = 56dp to leave room for the icon.
     */
    public void setBackButton(final int imageResource, final boolean alignToStart, final boolean backButtonVisible, final View.OnClickListener onClickListener) {
        this.backButtonVisible = backButtonVisible;
        this.homeIconView.setImageResource(imageResource);
        this.homeIconView.setOnClickListener(onClickListener);
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)this.searchView.getLayoutParams();
        int offset;
        if (alignToStart) {
            offset = 0;
        }
        else {
            offset = AccountApi.dpToPx(44);
        }
        marginLayoutParams.leftMargin = offset + AccountApi.dpToPx(12);
    }

    public void setTitle(final String s) {
        // Passes a null listener, so the title keeps any click listener set earlier.
        this.setToolbarTitle(s, (View.OnClickListener)null);
    }

    public SearchView getSearchView() {
        return this.searchView;
    }
}
