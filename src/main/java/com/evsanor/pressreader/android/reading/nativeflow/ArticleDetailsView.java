/*
 * Displays one article in a native scrolling layout, with its header image, title, byline, body
 * text, inline and external images, comments, votes, tags, related stories and stats. bindArticle
 * is the entry point: it resets per-article state, picks the cover block, binds header and body,
 * and then either loads a translation, records the article in history, or fetches the full text.
 * Access decisions combine settings, the Service and userSubscriptionState, the latest combined
 * user, products, bundles and subscriptions resource, and updateButtons turns them into control
 * visibility. Rx work is split across several CompositeDisposables so each kind can be cancelled
 * separately.
 */
package com.evsanor.pressreader.android.reading.nativeflow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.bundles.Bundle;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddCommentViewFlow;
import com.evsanor.pressreader.android.reading.nativeflow.comments.RawCommentsThreadView;
import com.evsanor.pressreader.android.reading.nativeflow.views.RelatedStoriesView;
import com.evsanor.pressreader.android.reading.nativeflow.views.TagsPanel;
import com.evsanor.pressreader.android.reading.simple.ArticleGallery;
import com.evsanor.pressreader.android.reading.simple.ArticleImages;
import com.evsanor.pressreader.android.reading.simple.ArticleLayoutBase;
import com.evsanor.pressreader.android.view.ArticleText;
import com.evsanor.pressreader.android.view.AvatarView;
import com.evsanor.pressreader.android.view.ParallaxOverScrollView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.ContextHelper;
import app.orders.AlertDialogFactory;
import app.orders.IssueLoadedEvent;
import app.orders.OrderHelper;
import app.reader.shared.core.data.Resource;
import app.reader.shared.core.data.Session;
import app.reader.shared.core.data.accounts.SubscriptionRepository;
import app.reader.shared.core.data.accounts.UserLoadErrorConsumer;
import app.reader.shared.core.data.accounts.UserLoadedConsumer;
import app.reader.shared.core.data.accounts.UserRepository;
import app.reader.shared.core.data.articles.history.ArticleHistoryConsumer;
import app.reader.shared.core.data.articles.loader.ArticleLoader;
import app.reader.shared.core.data.articles.loader.request.ArticleRequest;
import app.reader.shared.core.data.articles.loader.request.ClientInfo;
import app.reader.shared.core.data.catalog.repository.BundleRepository;
import app.reader.shared.core.data.content.Article;
import app.reader.shared.core.data.content.ArticleAuthor;
import app.reader.shared.core.data.content.ArticleBlock;
import app.reader.shared.core.data.content.ArticleImage;
import app.reader.shared.core.data.content.ArticleLink;
import app.reader.shared.core.data.content.ArticleSource;
import app.reader.shared.core.data.content.ImageBlock;
import app.reader.shared.core.data.content.LinkType;
import app.reader.shared.core.data.content.TextBlock;
import app.core.events.ServiceSelectedEvent;
import app.reader.shared.core.data.events.SignInEvent;
import app.reader.shared.core.data.images.transform.filters.CoverImageTransformation;
import app.reader.shared.core.data.images.transform.filters.ExternalImageTransformation;
import app.reader.shared.core.data.network.ArticleResponseMapper;
import app.orders.net.ExternalSystemsQuery;
import app.reader.shared.core.data.network.ProfileRequest;
import app.reader.shared.core.data.network.UserRequest;
import com.example.news.app.model.products.ProductItem;
import app.settings.AppSettings;
import app.reader.shared.core.data.translation.TranslationRequest;
import app.reader.shared.core.data.users.UserInfo;
import app.profile.UserProfile;
import com.evsanor.pressreader.android.di.ServiceLocator;
import app.opinion.Opinion;
import app.reader.shared.core.reading.flow.ArticleTextListener;
import app.reader.shared.core.reading.flow.AuthorProfileConsumer;
import app.reader.shared.core.reading.flow.CommentsThreadListener;
import app.reader.shared.core.reading.flow.DataBundleCombiner;
import app.reader.shared.core.reading.flow.FollowClickListener;
import app.reader.shared.core.reading.flow.FullArticleConsumer;
import app.reader.shared.core.reading.flow.FullArticleErrorConsumer;
import app.reader.shared.core.reading.flow.GalleryDismissListener;
import app.reader.shared.core.reading.flow.InlineImageClickListener;
import app.reader.shared.core.reading.flow.OrderCompleteListener;
import app.reader.shared.core.reading.flow.PostAuthorClickListener;
import app.reader.shared.core.reading.flow.ReadMoreClickListener;
import app.reader.shared.core.reading.flow.ServiceSelectedConsumer;
import app.reader.shared.core.reading.flow.ServiceSelectedFilter;
import app.reader.shared.core.reading.flow.SignInEventConsumer;
import app.reader.shared.core.reading.flow.SourceLogoTarget;
import app.reader.shared.core.reading.flow.StyleChangedConsumer;
import app.reader.shared.core.reading.flow.TagClickListener;
import app.reader.shared.core.reading.flow.TranslatableView;
import app.reader.shared.core.reading.flow.TranslatedInfoClickListener;
import app.reader.shared.core.reading.flow.TranslationErrorConsumer;
import app.reader.shared.core.reading.flow.TranslationLoadedConsumer;
import app.reader.shared.core.reading.flow.TryAgainClickListener;
import app.reader.shared.core.reading.flow.UserSubscriptionConsumer;
import app.reader.shared.core.reading.flow.helpers.ArticleViewHelper;
import app.reader.shared.core.reading.flow.tags.HashtagInfo;
import app.reader.shared.core.reading.flow.views.BlockFactory;
import app.reader.shared.core.reading.flow.views.TextStyler;
import app.reader.shared.core.reading.flow.views.VoteView;
import app.reader.shared.core.reading.flow.views.parallax.listeners.ParallaxListener;
import app.reader.shared.core.reading.gallery.GalleryAdapter;
import app.reader.shared.core.reading.modes.ReadingModes;
import com.evsanor.pressreader.android.events.RxBus;
import app.reader.shared.core.sharing.ShareType;
import app.account.api.AccountApi;
import com.evsanor.pressreader.android.common.util.AndroidUtils;
import app.reader.shared.core.util.tuples.DataBundle;
import app.reader.shared.core.widgets.ScrollListener;
import app.reader.shared.core.widgets.ViewTouchTracker;
import app.reader.shared.core.widgets.text.TextLinker;

/**
 * Most methods read article and selectedBlock, so bindArticle must run before them. The listener
 * should also be set first, because loadTranslation, the related-stories callbacks and the stats
 * clicks call it without a null check. originalArticle and currentBlock keep the untranslated
 * state that restoreOriginal puts back after a translation replaced article.
 */
public class ArticleDetailsView extends ArticleLayoutBase implements TranslatableView {
    /**
     * setImageTint draws this drawable's color over the header image with SRC_OVER;
     * updateTitleVisibility applies it every time the plain title layout is chosen.
     */
    public static final ColorDrawable IMAGE_TINT;
    /**
     * bindArticleBody caps image width at this value or the parent width, whichever is smaller;
     * e.g. a 2000 px parent at density 2 gives min(1260, 2000) = 1260 px.
     */
    public static final int MAX_CONTENT_WIDTH;
    /**
     * Second-choice hashtag in updateTitleVisibility, used only when the article has no
     * hashtagInfo; it is consulted only in newspaper mode or when hashtags are enabled.
     */
    public String explicitHashtag;
    public ImageView headerImage;
    public final ImageView toolbarTint;
    public VoteView voteView;
    public final View signInButton;
    public final View paywallButton;
    public final View tryAgainButton;
    public final Button readMoreButton;
    public final View progressView;
    /**
     * getFullArticle sets this flag, and updateButtons uses it to show the progress view while the
     * text is neither hidden nor behind a login.
     */
    public boolean fullArticleRequested = false;
    /**
     * Cleared before each full-text request in getFullArticle, so only the latest request can
     * deliver to FullArticleConsumer.
     */
    public final io.reactivex.disposables.CompositeDisposable fullArticleDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Holds the translation query from loadTranslation, which clears it first so an older
     * translation response cannot arrive after a newer request.
     */
    public final io.reactivex.disposables.CompositeDisposable commentsDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Bus listeners from onAttachedToWindow and the author profile query from bindArticle live
     * here; onDetachedFromWindow clears them together.
     */
    public final io.reactivex.disposables.CompositeDisposable lifecycleDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Holds the combined user and subscription stream; bindArticle clears it before subscribing
     * again, so only the current article's author feeds userSubscriptionState.
     */
    public io.reactivex.disposables.CompositeDisposable userDisposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Receives every touch event through dispatchTouchEvent before the child views see it.
     */
    public ViewTouchTracker touchTracker = new ViewTouchTracker() {
        public boolean tracked;
        public Rect visibleRect = new Rect();

        // Claims the touch only when its coordinates lie inside the view's visible rect, both in
        // the view's own coordinates.
        public final boolean handleTouch(View view, MotionEvent event) {
            // getLocalVisibleRect gives the on-screen part in the view's own coordinates, which
            // match event.getX/getY here. A view partly scrolled off therefore claims touches only
            // in its visible part, and the single Rect is refilled on each event.
            view.getLocalVisibleRect(visibleRect);
            if (visibleRect.contains((int) event.getX(),
                    (int) event.getY())) {
                tracked = true;
                return true;
            }
            return false;
        }
    };
    public ScrollView scrollContainer;

    /**
     * Author profile used by updateFollowButton; while it is null the follow button stays hidden.
     */
    public UserProfile authorFollowState;

    public final Toolbar toolbar;
    public final View headerView;
    /**
     * getReadingMapMaxScroll returns this value whenever the scroll content has not been measured
     * yet.
     */
    public int lastScrollHeight;
    /**
     * When true, updateTitleVisibility shows a hashtag even if settings.feed.hashtagsEnabled is
     * off.
     */
    public boolean newspaperMode = false;
    public LinearLayout articleContent;

    public RawCommentsThreadView commentsThreadView;
    /**
     * Null while the original text is shown; restoreOriginal resets it, and
     * getTranslatedLanguageIso reads its languageIso.
     */
    public TranslationRequest.Info translatedLanguage;
    public TagsPanel tagsView;
    public View translationDisclaimer;
    /**
     * Kept so showGallery can refuse to open a second gallery while this one is still showing.
     */
    public Dialog galleryDialog;
    /**
     * Views for the article's external images only; imageViews also includes the inline article
     * images. bindArticleBody rebuilds both lists on each call.
     */
    public List<ImageView> inlineImageViews;
    public List<ImageView> imageViews;
    public Service service;
    /**
     * Holds the OrderHelper that onPaywallClick creates for ordering the article's issue; its
     * callback is an OrderCompleteListener on this view.
     */
    public OrderHelper translationRequest;
    public ArticleDetailsListener listener;
    /**
     * The article exactly as passed to bindArticle. It stays untouched when article is replaced by
     * a translated copy, which lets restoreOriginal rebind it.
     */
    public Article originalArticle;
    /**
     * Block chosen by prepareArticleBlock; restoreOriginal copies it back into selectedBlock.
     */
    public ArticleBlock currentBlock;
    public AlertDialogFactory userNotification = ServiceLocator.INSTANCE.getUserNotification();
    public ContextHelper pageController = ServiceLocator.INSTANCE.getPageController();
    public final AppSettings settings = ServiceLocator.INSTANCE.getAppSettings();
    public final Session session = ServiceLocator.INSTANCE.getSession();
    /**
     * In SmartFlow mode isLoginRequired, isSourceLogoShown and the subscription branch of
     * isFullTextHidden are all skipped.
     */
    public ReadingModes.Mode mode;

    public TextView titleView;
    public TextView titleOnImageView;
    public final TextView hashtagView;
    public final TextView hashtagOnImageView;
    public TextView subtitleView;
    public final TextView copyrightView;
    public ArticleText articleText;
    public TextView sourceByline;
    public final TextView sourceTitle;
    public TextView toolbarTitle;
    public RelatedStoriesView relatedStories;

    static {
        new ColorDrawable(Integer.MIN_VALUE);
        int transparentColor = 0x1A000000;
        IMAGE_TINT = new ColorDrawable(transparentColor);
        MAX_CONTENT_WIDTH = AccountApi.dpToPx(630);
    }

    /**
     * The constructor inflates this layout into the view itself, so every findViewById below
     * searches it.
     */
    public int getLayoutId() {
        return com.evsanor.theheraldeedition.android.R.layout.article_flow_layout;
    }

    /**
     * A host may pass its own toolbar. In that case the hashtag and article title views are looked
     * up inside that toolbar, and otherwise the layout's own toolbar is used. headerView is only
     * stored here.
     */
    public ArticleDetailsView(Context context, AttributeSet attrs, Toolbar toolbar, View headerView) {
        super(context, attrs);
        // Inflating through a wrapper with the light reader theme makes the inflated views resolve
        // attributes from that theme, whatever the activity's theme is.
        androidx.appcompat.view.ContextThemeWrapper wrappedContext = new androidx.appcompat.view.ContextThemeWrapper(context, com.evsanor.theheraldeedition.android.R.style.Theme_Pressreader_Light);
        LayoutInflater.from(wrappedContext).inflate(getLayoutId(), this);

        findViewById(com.evsanor.theheraldeedition.android.R.id.details_tint);
        scrollContainer = findViewById(com.evsanor.theheraldeedition.android.R.id.scroll_container);
        headerImage = findViewById(com.evsanor.theheraldeedition.android.R.id.image);
        toolbarTint = findViewById(com.evsanor.theheraldeedition.android.R.id.image_toolbar_tint);
        findViewById(com.evsanor.theheraldeedition.android.R.id.header_containter);
        titleView = findViewById(com.evsanor.theheraldeedition.android.R.id.title);
        titleOnImageView = findViewById(com.evsanor.theheraldeedition.android.R.id.title_onimage);
        tagsView = findViewById(com.evsanor.theheraldeedition.android.R.id.tags_panel);
        hashtagView = toolbar == null ? findViewById(com.evsanor.theheraldeedition.android.R.id.hashtag) : toolbar.findViewById(com.evsanor.theheraldeedition.android.R.id.hashtag);
        hashtagOnImageView = findViewById(com.evsanor.theheraldeedition.android.R.id.hashtag_onimage);
        subtitleView = findViewById(com.evsanor.theheraldeedition.android.R.id.subTitle);
        copyrightView = findViewById(com.evsanor.theheraldeedition.android.R.id.copyright);
        articleText = findViewById(com.evsanor.theheraldeedition.android.R.id.text);
        progressView = findViewById(com.evsanor.theheraldeedition.android.R.id.progress);

        signInButton = findViewById(com.evsanor.theheraldeedition.android.R.id.sign_in_button);
        paywallButton = findViewById(com.evsanor.theheraldeedition.android.R.id.paywall_button);

        tryAgainButton = findViewById(com.evsanor.theheraldeedition.android.R.id.try_again_button);
        readMoreButton = findViewById(com.evsanor.theheraldeedition.android.R.id.read_more_button);

        articleImagesView = findViewById(com.evsanor.theheraldeedition.android.R.id.articleImages);

        postAuthorView = findViewById(com.evsanor.theheraldeedition.android.R.id.post_author);
        postAuthorAvatar = findViewById(com.evsanor.theheraldeedition.android.R.id.post_author_avatar);
        postAuthorTitle = findViewById(com.evsanor.theheraldeedition.android.R.id.post_author_title);
        postAuthorDate = findViewById(com.evsanor.theheraldeedition.android.R.id.post_author_date);
        sourceView = findViewById(com.evsanor.theheraldeedition.android.R.id.source);
        sourceByline = findViewById(com.evsanor.theheraldeedition.android.R.id.source_byline);
        sourceTitle = findViewById(com.evsanor.theheraldeedition.android.R.id.source_title);
        postAuthorFollow = findViewById(com.evsanor.theheraldeedition.android.R.id.post_author_follow);
        toolbarTitle = toolbar == null ? findViewById(com.evsanor.theheraldeedition.android.R.id.article_title) : toolbar.findViewById(com.evsanor.theheraldeedition.android.R.id.article_title);

        statsMoreView = findViewById(com.evsanor.theheraldeedition.android.R.id.stats_more);
        statsMoreParent = findViewById(com.evsanor.theheraldeedition.android.R.id.stats_more_parent);
        statsCommentsView = findViewById(com.evsanor.theheraldeedition.android.R.id.stats_comments);
        statsCommentsParent = findViewById(com.evsanor.theheraldeedition.android.R.id.stats_comments_parent);
        statsSeparator = findViewById(com.evsanor.theheraldeedition.android.R.id.stats_separ);
        statsContainer = findViewById(com.evsanor.theheraldeedition.android.R.id.stats_container);

        // titleView and subtitleView are styled without null checks, so the layout must contain
        // both; the later views are optional and are checked first.
        TextStyler.applyArticleStyles(titleView, subtitleView, null, null);

        if (titleOnImageView != null) {
            TextStyler.applyOnImageStyle(titleOnImageView);
        }
        if (sourceByline != null) {
            TextStyler.applySecondaryStyle(sourceByline);
        }
        if (sourceTitle != null) {
            TextStyler.applySourceTitleStyle(sourceTitle);
        }
        if (copyrightView != null) {
            TextStyler.applySecondaryStyle(copyrightView);
        }

        articleContent = findViewById(com.evsanor.theheraldeedition.android.R.id.article_content);

        // A tap in the image strip opens the full-screen gallery at the tapped block.
        articleImagesView.setListener(this::showGallery);

        // Also styles the post-author views. articleText has no children yet, so its loop does
        // nothing at this point.
        applyTextViewStyles();

        // The toolbar field is final, so the fallback goes into the parameter before the single
        // assignment.
        if (toolbar == null) {
            toolbar = findViewById(com.evsanor.theheraldeedition.android.R.id.toolbar);
        }
        this.toolbar = toolbar;
        this.headerView = headerView;
        Drawable drawable = getResources().getDrawable(com.evsanor.theheraldeedition.android.R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP recolours only the icon's opaque pixels, which gives a white arrow on a
        // transparent background.
        drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        // The disclaimer must contain show_original and translated_info; both are looked up
        // without null checks.
        translationDisclaimer = findViewById(com.evsanor.theheraldeedition.android.R.id.translation_disclaimer);
        relatedStories = findViewById(com.evsanor.theheraldeedition.android.R.id.related_stories);
        TextView showOriginalButton = translationDisclaimer.findViewById(com.evsanor.theheraldeedition.android.R.id.show_original);
        // The underline flag makes the plain TextView read as a link. A tap restores the
        // untranslated article.
        showOriginalButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        showOriginalButton.setOnClickListener(view -> restoreOriginal());

        signInButton.setOnClickListener(view -> getPageController().showSignIn(getContext()));
        tryAgainButton.setOnClickListener(new TryAgainClickListener(this));
        paywallButton.setOnClickListener(this::onPaywallClick);
        translationDisclaimer.findViewById(com.evsanor.theheraldeedition.android.R.id.translated_info).setOnClickListener(new TranslatedInfoClickListener(this));
    }

    /**
     * These static bridges let code outside this class reach the private getPageController,
     * setSourceTitleMargin and getDialogRouter by passing the view in.
     */
    public static void openSignIn(ArticleDetailsView view) {
        view.getPageController().showSignIn(view.getContext());
    }

    public static ContextHelper getPageController(ArticleDetailsView view) {
        return view.getPageController();
    }

    public static void openExternalImage(ArticleDetailsView view, ArticleImage image) {
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is
        // not an Activity.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(image.linkUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setSourceTitleMargin(ArticleDetailsView view, int topMargin) {
        view.setSourceTitleMargin(topMargin);
    }

    public static com.bluelinelabs.conductor.Router getDialogRouter(ArticleDetailsView view) {
        return view.getDialogRouter();
    }

    public void navigateBack() {
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * Uses the height of the window's visible display frame, which excludes areas covered by
     * system bars. Before the window is laid out the frame can be empty, and then it falls back to
     * the full display height. bindArticleBody uses the result to reject inline images that would
     * be too tall.
     */
    private int getImageMaxHeight() {
        Rect rect = new Rect();
        ContextHelper.findActivity(getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int imageMaxHeight = rect.height();
        if (imageMaxHeight == 0) {
            imageMaxHeight = getResources().getDisplayMetrics().heightPixels;
        }
        return imageMaxHeight;
    }

    /**
     * The repositories are fetched from the ServiceLocator on every call, and canUseSubscription
     * checks them for null before subscription features are used.
     */
    private UserRepository getUserRepository() {
        return ServiceLocator.INSTANCE.getUserRepository();
    }

    private BundleRepository getBundleRepository() {
        return ServiceLocator.INSTANCE.getBundleRepository();
    }

    private SubscriptionRepository getSubscriptionRepository() {
        return ServiceLocator.INSTANCE.getSubscriptionRepository();
    }

    private ContextHelper getPageController() {
        return pageController;
    }

    public void setListener(ArticleDetailsListener listener) {
        this.listener = listener;
    }

    /**
     * hasSubscribedSource is false while no subscription data has loaded, so the prompt counts as
     * required until data proves an active subscription.
     */
    public final boolean isLoginPromptRequired() {
        return hasArticle() &&
                settings.feed.requiresSourceSubscription &&
                !hasSubscribedSource();
    }


    /**
     * Example: with RequiresLogin access, a device account, an online service, a non-SmartFlow
     * mode and an article with an author, the result is true. An offline service or an article
     * without an author never requires login.
     */
    public final boolean isLoginRequired() {
        boolean noAccount = settings.feed.articleAccessMode == AppSettings.ChannelFeedArticleAccessMode.RequiresLogin && service.isDeviceAccount();
        boolean noSub = settings.feed.requiresSourceSubscription && !hasSubscribedSource();
        return mode != ReadingModes.Mode.SmartFlow && hasArticle() && !service.getOffline() &&
                (noAccount || noSub);
    }

    /**
     * In the access branch, the text is shown only when the loaded data grants bundle access,
     * product access or an active subscription. Outside that branch the decision rests only on
     * accessLevel, and any value other than 2 hides the text.
     */
    public final boolean isFullTextHidden() {
        if (mode != ReadingModes.Mode.SmartFlow && (isSubscriptionRequired() && canUseSubscription() || isLoginPromptRequired())) {
            // Hidden unless the subscription data is loaded and grants access to this article
            return !(AccountApi.isSuccess(userSubscriptionState) &&
                    ((userSubscriptionState.getData() != null && AccountApi.hasBundleAccess(userSubscriptionState.getData().third, userSubscriptionState.getData().first.cids, false))
                            || (userSubscriptionState.getData() != null && AccountApi.hasProductAccess(userSubscriptionState.getData().second, userSubscriptionState.getData().first.cids, false, userSubscriptionState.getData().third))
                            || hasSubscribedSource()));
        }
        // This line is also reached in SmartFlow mode and for articles without an author.
        return article.accessLevel != 2;
    }


    public final boolean isSourceLogoShown() {
        return isOfflineAllowed() && isFreeAccessAllowed() && mode != ReadingModes.Mode.SmartFlow;
    }

    /**
     * Title-only layout needs offline use allowed, free access disallowed and an article with an
     * author; bindSourceTitle then uses the author's name as the toolbar title.
     */
    public final boolean isTitleOnlyLayout() {
        return isOfflineAllowed() && !isFreeAccessAllowed() && hasArticle();
    }

    /**
     * Unlike several checks below, this one reads the settings field captured at construction
     * rather than asking the ServiceLocator again.
     */
    public final boolean isSubscriptionRequired() {
        return hasArticle() && settings.feed.articleAccessMode == AppSettings.ChannelFeedArticleAccessMode.RequiresSubscription;
    }

    public final boolean isFreeAccessAllowed() {
        return ServiceLocator.INSTANCE.getAppSettings().subscription.freeAccessAllowed;
    }

    public final boolean isOfflineAllowed() {
        return ServiceLocator.INSTANCE.getAppSettings().account.offlineAllowed;
    }

    /**
     * Every condition must hold. A missing bundle or user repository turns subscription handling
     * off instead of failing later.
     */
    public final boolean canUseSubscription() {
        return isOfflineAllowed() &&
                !isFreeAccessAllowed() &&
                getBundleRepository() != null &&
                getUserRepository() != null &&
                ServiceLocator.INSTANCE.getAppSettings().subscription.subscriptionsEnabled;
    }

    /**
     * fourth is the subscriptions element of the combined bundle. With no data the answer is
     * false, which callers treat as not subscribed.
     */
    public final boolean hasSubscribedSource() {
        if (userSubscriptionState.getData() == null) {
            return false;
        }
        return userSubscriptionState.getData().fourth.hasActiveSubscription();
    }

    /**
     * Looks at the byline text block, not at article.author, so an article can have an author
     * object yet no author name here.
     */
    public final boolean hasAuthorName() {
        TextBlock author = article.bylineBlock;
        return author != null &&
                !TextUtils.isEmpty(author.text);
    }

    /**
     * An article without an author skips the post-author row, the subscription stream and every
     * access check that calls this.
     */
    public final boolean hasArticle() {
        return article != null && article.author != null;
    }

    /**
     * Always switches to the plain title layout: the header gets IMAGE_TINT, the toolbar tint and
     * the on-image title are hidden, and titleView is shown. The hashtag comes from hashtagInfo,
     * then explicitHashtag, then the article's first hashtag. Each hashtag view copies the
     * visibility of the title it belongs to.
     */
    public void updateTitleVisibility() {
        setImageTint(IMAGE_TINT);
        toolbarTint.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleOnImageView.setVisibility(View.GONE);
        String hashtag = null;
        if (newspaperMode || settings.feed.hashtagsEnabled) {
            if (article.hashtagInfo != null) {
                hashtag = article.hashtagInfo.name;
                ArticleViewHelper.parseColor(article.hashtagInfo.color, getContext());
            } else if (explicitHashtag != null) {
                hashtag = explicitHashtag;
                getResources().getColor(com.evsanor.theheraldeedition.android.R.color.pressreader_main_green);
            } else if (article.hashtags != null && !article.hashtags.isEmpty()) {
                // toArray()[0] takes the first element in the collection's iteration order.
                hashtag = (String) article.hashtags.toArray()[0];
                getResources().getColor(com.evsanor.theheraldeedition.android.R.color.pressreader_main_green);
            }
        }
        if (hashtag != null) {
            // Example: showHashSymbol on and hashtag "Sport" gives "#Sport"; with the symbol off
            // it stays "Sport".
            String hashtagString = String.format("%s%s", (settings.feed.showHashSymbol ? "#" : ""), hashtag);
            hashtagView.setText(hashtagString);
            hashtagOnImageView.setText(hashtagString);
            hashtagView.setVisibility(titleView.getVisibility());
            hashtagOnImageView.setVisibility(titleOnImageView.getVisibility());
        } else {
            hashtagView.setVisibility(View.GONE);
            hashtagOnImageView.setVisibility(View.GONE);
        }
        // Requires the view to be attached to a FrameLayout parent; otherwise getParent or the
        // cast fails.
        ViewGroup.LayoutParams coverScreenLayoutParams = ((FrameLayout) getParent()).getLayoutParams();
        coverScreenLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        coverScreenLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    private void setImageTint(ColorDrawable drawable) {
        headerImage.setColorFilter(new PorterDuffColorFilter(drawable.getColor(), PorterDuff.Mode.SRC_OVER));
    }

    /**
     * When the text is hidden, a loading state shows progress, a success shows the paywall, and
     * any other state hides the paywall and shows try-again only if isError reports it. Hidden
     * text for an article without an author shows the paywall. Visible text shows progress while a
     * full-text request is pending. Read-more appears only when a continuation exists and none of
     * the others, including sign-in, is showing.
     */
    public final void updateButtons() {
        boolean loginRequired = isLoginRequired();
        boolean hidden = isFullTextHidden();
        boolean loading = !hidden && !loginRequired && fullArticleRequested;
        // Sign-in visibility is set on its own, so it can appear together with the paywall or
        // progress.
        signInButton.setVisibility(loginRequired ? View.VISIBLE : View.GONE);

        boolean progress = false;
        boolean noData = false;
        boolean paywall = false;

        if (hidden) {
            paywall = true;
            if (hasArticle()) {
                if (AccountApi.isLoading(userSubscriptionState)) {
                    progress = true;
                    paywall = false;
                } else if (!AccountApi.isSuccess(userSubscriptionState)) {
                    paywall = false;
                    noData = AccountApi.isError(userSubscriptionState);
                }
            }
        } else {
            progress = loading;
        }

        paywallButton.setVisibility(paywall ? View.VISIBLE : View.GONE);
        progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        tryAgainButton.setVisibility(noData ? View.VISIBLE : View.GONE);
        readMoreButton.setVisibility(continuationAvailable &&
                !paywall &&
                !progress &&
                !noData &&
                !loginRequired ? View.VISIBLE : View.GONE);
    }

    /**
     * The subscription branch reads cids from userSubscriptionState.getData() without a null
     * check, so it relies on data having loaded. updateButtons shows the paywall for an article
     * with an author only after a successful load.
     */
    public void onPaywallClick(View v) {
        if (isSubscriptionRequired() && canUseSubscription() || isLoginPromptRequired()) {
            List<String> cids = userSubscriptionState.getData().first.cids;

            android.os.Bundle args = new android.os.Bundle();
            // The cids are copied because android.os.Bundle.putStringArrayList accepts only an
            // ArrayList.
            args.putStringArrayList("cids", new ArrayList<>(cids));
            getPageController().showSubscriptions(getDialogRouter(), service, new ArrayList<>(), args, 0);
            return;
        }
        // Otherwise the user either goes to sign-in or orders the issue through the order helper,
        // whose dialogs ask as they do for any order. A successful order loads the full text.
        if (settings.account.signInOnPaywall) {
            getPageController().showSignIn(getContext());
        } else {
            // The order helper is bound to the activity found from this view's context and ordered
            // for the article's issue on the current service.
            translationRequest = ServiceLocator.INSTANCE.createOrderHelper(ContextHelper.findActivity(getContext()));
            translationRequest.setIssue(article.source.getIssue(), service);
            translationRequest.callback = new OrderCompleteListener(this);
            translationRequest.startOrder();
        }
    }

    private com.bluelinelabs.conductor.Router getDialogRouter() {
        // Dialogs are routed through the activity's dialog router, so this view must be inside an
        // activity context.
        return ContextHelper.wrap(ContextHelper.findActivity(getContext())).getDialogRouter();
    }

    /**
     * Prefers the source's date. Without a source it uses the author's date, so article.author
     * must be non-null then.
     */
    private String getDate() {
        String format = getResources().getString(com.evsanor.theheraldeedition.android.R.string.date_format_3);
        if (article.source != null) {
            return article.source.formatDate(format,
                    Locale.getDefault());
        }
        return article.author.formatDate(format, Locale.getDefault());
    }

    private void setSourceTitleMargin(int topMargin) {
        if (sourceTitle != null) {
            // Assumes sourceTitle sits in a LinearLayout; other params would fail the cast.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sourceTitle.getLayoutParams();
            params.topMargin = topMargin;
            sourceTitle.setLayoutParams(params);
        }
    }

    /**
     * Adds a blank view of the given height in dp at the end of the content, unless the last child
     * is already a spacer tagged "Empty". Example: addSpacer(80) followed by addSpacer(110) leaves
     * only the 80 dp spacer.
     */
    public final void addSpacer(int height) {
        int childCount = articleContent.getChildCount();
        boolean isEmpty = false;
        if (childCount > 0) {
            View lastChild = articleContent.getChildAt(childCount - 1);
            isEmpty = lastChild.getTag() instanceof String && lastChild.getTag().equals("Empty");
        }
        if (!isEmpty) {
            View spacer = new View(getContext());
            spacer.setTag("Empty");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AccountApi.dpToPx(height));
            spacer.setLayoutParams(layoutParams);
            articleContent.addView(spacer);
        }

    }

    public final void showVoteView() {
        // Each call creates a new VoteView with its own disposable container, bound to the
        // vote_root_view in the layout.
        voteView = new VoteView(article, findViewById(com.evsanor.theheraldeedition.android.R.id.vote_root_view), new io.reactivex.disposables.CompositeDisposable(), false);
    }

    /**
     * Applies only when the scroll container is a ParallaxOverScrollView. The ParallaxListener
     * gets the toolbar, whether a sized cover block exists and the current scroll offset, all read
     * at call time, so calling after bindArticle reflects the chosen cover.
     */
    public void setupCoordinator(Toolbar toolbarInstance) {
        if (scrollContainer instanceof ParallaxOverScrollView) {
            ((ParallaxOverScrollView) scrollContainer).setListener(new ParallaxOverScrollView.OnScrollListener() {
                public ScrollListener scrollListener = new ParallaxListener(toolbarInstance,
                        selectedBlock != null && selectedBlock.size != null,
                        scrollContainer.getScrollY(),
                        new LinkedList<View>() {
                        }) {
                };
            });
        }
    }

    public void applyTextViewStyles() {
        TextStyler.applyArticleStyles(titleView, subtitleView, null, null);
        TextStyler.applyOnImageStyle(titleOnImageView);
        TextStyler.applySecondaryStyle(copyrightView);
        TextStyler.applySecondaryStyle(postAuthorTitle);
        TextStyler.applySecondaryStyle(postAuthorDate);
        if (sourceByline != null) {
            TextStyler.applySecondaryStyle(sourceByline);
        }

        // Only direct TextView children of articleText are re-styled; inflated image layouts are
        // skipped by the instanceof check.
        for (int index = 0; index < articleText.getChildCount(); index++) {
            View v = articleText.getChildAt(index);
            if (v instanceof TextView) {
                TextStyler.applyArticleStyles(null, null, null, (TextView) v);
            }
        }
    }

    /**
     * Returns the height of the scroll container's first child. Before that child is measured, or
     * when it is missing, it returns lastScrollHeight.
     */
    public int getReadingMapMaxScroll() {
        int oldMax = lastScrollHeight;

        View scrollChild = scrollContainer.getChildCount() > 0 ? scrollContainer.getChildAt(0) : null;
        if (scrollChild != null && scrollChild.getHeight() > 0) {
            int max = scrollChild.getHeight();
            return max;
        }
        return oldMax;
    }

    /**
     * Climbs the parents until one has a measured width or a fixed positive layout width, and
     * returns 0 if none does. MATCH_PARENT and WRAP_CONTENT are negative constants, so they never
     * pass the width check and the climb continues.
     */
    public int getViewWidth(View v) {
        if (v != null) {
            if (v.getWidth() > 0) {
                return v.getWidth();
            } else if (v.getLayoutParams() != null && v.getLayoutParams().width > 0) {
                return v.getLayoutParams().width;
            } else if (v.getParent() instanceof View) {
                return getViewWidth((View) v.getParent());
            }
        }
        return 0;
    }

    /**
     * A detached view has no parent, so this returns 0; showCoverImage treats that as a signal to
     * retry after layout.
     */
    public int getImageMaxWidth() {
        if (getParent() instanceof View) {
            return getViewWidth((View) getParent());
        }
        return 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The bus subscriptions are made on each attach, into lifecycleDisposables, and end with
        // the per-article queries there when the view is detached.
        lifecycleDisposables.add(RxBus.listen(SignInEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SignInEventConsumer(this)));

        // The filter runs before events move to the main thread, so only matching service
        // selections reach ServiceSelectedConsumer.
        lifecycleDisposables.add(RxBus.listen(ServiceSelectedEvent.class)
                .filter(ServiceSelectedFilter.INSTANCE)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServiceSelectedConsumer(this)));

        lifecycleDisposables.add(RxBus.listen(TextStyler.StyleChangedEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new StyleChangedConsumer(this)));
    }

    @Override
    public void onDetachedFromWindow() {
        // clear rather than dispose keeps the container usable, so the next attach can add its
        // subscriptions again.
        lifecycleDisposables.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float posX = ev.getX();
        float posY = ev.getY();
        // Every new gesture drops any text selection in the article body; interception itself is
        // left to the superclass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            articleText.clearSelection();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker sees each event before it is dispatched to the children.
        touchTracker.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the shown article and resets per-article state. It then builds the author row,
     * subscription stream, comments or votes, title, body and buttons, starts the text path that
     * fits the access state, and binds related stories and stats. Callers should attach the view
     * and set the listener first.
     */
    public void bindArticle(Article article,
                            Service service,
                            String sourceKey,
                            ArticleBlock selectedBlock,
                            ReadingModes.Mode mode,
                            TranslationRequest.Info languageInfo) {
        io.reactivex.functions.Consumer emptyConsumer = io.reactivex.internal.functions.Functions.emptyConsumer();
        io.reactivex.functions.Action emptyAction = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
        // ON_ERROR_MISSING hands an unhandled error to RxJavaPlugins.onError wrapped as
        // OnErrorNotImplementedException.
        io.reactivex.functions.Consumer<Throwable> missingErrorHandler = io.reactivex.internal.functions.Functions.ON_ERROR_MISSING;
        ArticleRequest articleRequest = new ArticleRequest();
        articleRequest.set(article.getKey(), 0.0f, 1.0f, 1.0f, true,
                article.language, article.issueKey, article.sectionKey);
        // The loader is reset before it receives this article's request, so the previous article's
        // request is gone.
        articleLoader.reset();
        articleLoader.request = articleRequest;
        // Measured before any state changes. It is 0 while detached, which showCoverImage handles
        // by posting a retry.
        int imageMaxWidth = getImageMaxWidth();

        this.mode = mode;
        this.sourceKey = sourceKey;
        this.article = article;

        // Stored even when languageInfo is given, so a translation started below can later be
        // undone.
        originalArticle = article;
        translatedLanguage = languageInfo;
        this.service = service;


        // Each newly bound article starts at the top.
        scrollContainer.scrollTo(0, 0);

        // Only the previous comment thread is removed from the content; other children added by
        // earlier binds stay.
        if (commentsThreadView != null) {
            articleContent.removeView(commentsThreadView);
        }

        // Nulling inlineImages makes bindArticleBody choose inline images again for this article.
        articleImages = this.article.getImages();
        inlineImages = null;
        continuationAvailable = false;

        // Must come before showCoverImage, which reads the selectedBlock chosen here.
        prepareArticleBlock(article, selectedBlock);
        showCoverImage(imageMaxWidth);

        if (hasArticle()) {
            // When the author is not shown in the source line, a separate author row with avatar,
            // date and follow button replaces it.
            if (!settings.feed.showAuthorInSource) {
                sourceView.setVisibility(View.GONE);
                postAuthorView.setVisibility(View.VISIBLE);

                postAuthorView.setOnClickListener(new PostAuthorClickListener(this, article));

                postAuthorTitle.setText(article.author.getName());
                postAuthorDate.setText(article.author.getDisplayDate());
                postAuthorAvatar.setUser(article.author.getName(), article.author.getAvatarUrl());

                String userId = article.author.getUserId();
                // The profile query is tied to lifecycleDisposables, so detaching cancels it; the
                // user id is URL-encoded into the path.
                lifecycleDisposables.add(new ExternalSystemsQuery(ServiceLocator.INSTANCE.getServiceManager()
                        .getCurrentService(),
                        "social/profiles/" + URLEncoder.encode(userId) + "/full")
                        .get()
                        .map(ProfileRequest.INSTANCE)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new AuthorProfileConsumer(this), missingErrorHandler));

                postAuthorFollow.setOnClickListener(new FollowClickListener(this, userId));
            }
            // Subscription data is gathered only when articles are not free to read.
            if (settings.feed.articleAccessMode != AppSettings.ChannelFeedArticleAccessMode.Free) {
                ArticleAuthor author = article.author;
                userDisposables.clear();
                // loadUserInfo starts the fetches that fill the subjects combined below.
                loadUserInfo();
                io.reactivex.subjects.BehaviorSubject<Resource<UserInfo>> userLoaded = getUserRepository().getUserSubject(author.getUserId());
                io.reactivex.subjects.BehaviorSubject<Resource<List<ProductItem>>> productsLoaded = getBundleRepository().productsSubject;
                io.reactivex.subjects.BehaviorSubject<Resource<List<Bundle>>> bundlesLoaded = getBundleRepository().bundlesSubject;
                io.reactivex.subjects.BehaviorSubject<Resource<IssueLoadedEvent>> subscriptionsLoaded = getSubscriptionRepository().getSubscriptions(this.service);
                // combineLatest emits once all four subjects have a value and again on any change.
                // BehaviorSubjects replay their latest value, so cached data emits at once.
                userDisposables.add(io.reactivex.Observable.combineLatest(userLoaded,
                        productsLoaded,
                        bundlesLoaded,
                        subscriptionsLoaded,
                        DataBundleCombiner.INSTANCE)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new UserSubscriptionConsumer(this),
                                missingErrorHandler, emptyAction, emptyConsumer));
            }
        }
        // Only the first Continuation link is used, for both the button label and its action.
        for (ArticleLink articleLink : this.article.links) {
            if (articleLink.type == LinkType.Continuation) {
                continuationAvailable = true;
                readMoreButton.setText(articleLink.title);
                readMoreButton.setOnClickListener(new ReadMoreClickListener(this, articleLink));
                break;
            }
        }
        // With no source, votes are hidden and an 80 dp spacer is added. With comments available
        // online and enabled, the comment thread or a 110 dp spacer is shown, plus votes. With
        // comments enabled and online but not available, only votes are shown. Otherwise votes are
        // hidden and the 80 dp spacer is added.
        if (article.source == null) {
            findViewById(com.evsanor.theheraldeedition.android.R.id.vote_root_view).setVisibility(View.GONE);
            addSpacer(80);
        } else if (AccountApi.isCommentsAvailable() &&
                !session.isOffline() &&
                settings.community.commentsEnabled) {
            if (this.article.hasComments()) {
                commentsThreadView = new RawCommentsThreadView(getContext(), null, new CommentsThreadListener(this), service);
                articleContent.addView(commentsThreadView);
                commentsThreadView.bind(service, article, null);
            } else {
                addSpacer(110);
            }
            showVoteView();
        } else if (!session.isOffline() &&
                settings.community.commentsEnabled) {
            showVoteView();
        } else {
            findViewById(com.evsanor.theheraldeedition.android.R.id.vote_root_view).setVisibility(View.GONE);
            addSpacer(80);
        }

        scrollContainer.requestLayout();

        // Info and body are bound before updateButtons, so button visibility matches the content
        // that was just built.
        bindArticleInfo();
        bindArticleBody();
        updateButtons();

        // A requested translation wins. Otherwise, text that is not fully loaded and not behind a
        // login gets the image strip, when the text is visible, and a history entry. Any other
        // case, including login required or full text already loaded, calls getFullArticle.
        if (languageInfo != null) {
            loadTranslation(languageInfo);
        } else if (!article.fullTextLoaded && !isLoginRequired()) {
            if (!isFullTextHidden()) {
                articleImagesView.bind(articleImages, this.selectedBlock, imageLoader, imageMaxWidth);
            }
            // History tracking runs outside any disposable container, and its errors are only
            // printed.
            ServiceLocator.INSTANCE.getArticleHistory().track(article)
                    .subscribe(new ArticleHistoryConsumer(article),
                            Throwable::printStackTrace,
                            emptyAction,
                            emptyConsumer);
        } else {
            getFullArticle();
        }

        // Related-story callbacks go straight to the listener, which must be set.
        relatedStories.bind(article.relatedArticles, imageMaxWidth, new RelatedStoriesView.Listener() {
            @Override
            public void onArticleSelected(Article article) {
                listener.onRelatedArticleSelected(article);
            }

            @Override
            public void onArticleOpened(Article article, View v) {
                listener.openArticle(article, 0, 0, v, false);
            }
        });
        // The stats row is hidden when neither count would show. Example: comment counts enabled
        // with commentsCount 3 and moreArticlesCount 0 keeps the row but hides the more-articles
        // part and the separator, and shows "3".
        if (((!settings.community.showCommentsCount) ||
                this.article.commentsCount == 0) &&
                (!settings.feed.showMoreArticles ||
                        this.article.moreArticlesCount == 0)) {
            statsContainer.setVisibility(View.GONE);
        } else {
            statsContainer.setVisibility(View.VISIBLE);
            statsSeparator.setVisibility(View.VISIBLE);
            statsMoreParent.setVisibility(View.VISIBLE);
            statsCommentsParent.setVisibility(View.VISIBLE);

            if (this.article.moreArticlesCount > 0 && settings.feed.showMoreArticles) {
                statsMoreView.setVisibility(View.VISIBLE);
                statsMoreView.setText(getResources()
                        .getString(com.evsanor.theheraldeedition.android.R.string.more_articles,
                                this.article.moreArticlesCount));
                statsMoreParent.setOnClickListener(view -> listener.onMoreArticles());
            } else {
                statsMoreView.setVisibility(View.GONE);
                statsMoreParent.setVisibility(View.GONE);
                statsSeparator.setVisibility(View.GONE);
            }

            int commentsCount = this.article.commentsCount;
            if (commentsCount > 0 &&
                    settings.community.showCommentsCount) {
                statsCommentsView.setText(String.valueOf(commentsCount));
                statsCommentsParent.setOnClickListener(view -> listener.onShowComments());
            } else {
                statsCommentsParent.setVisibility(View.GONE);
                statsSeparator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the requested language equals the original's language and the original's full text is not
     * loaded, it restores the original instead of fetching. Otherwise it fetches the article in
     * the requested language, maps the response on a computation thread, and delivers the result
     * or error on the main thread.
     */
    @Override
    public void loadTranslation(TranslationRequest.Info translationRequest) {
        if (this.originalArticle != null && !this.originalArticle.fullTextLoaded && this.originalArticle.language.equals(translationRequest.languageIso)) {
            restoreOriginal();
            return;
        }
        this.translatedLanguage = translationRequest;
        listener.showProgress(true);
        this.commentsDisposables.clear();
        // Uses the id of the article currently shown, which may already be a translated copy.
        String key = String.valueOf(this.article.getId());
        String language = translationRequest.languageIso;
        ExternalSystemsQuery query = new ExternalSystemsQuery(this.service, "articles/GetArticle");
        query.uriBuilder.appendQueryParameter("key", key);
        query.uriBuilder.appendQueryParameter("options", "1");
        // A null language is sent as an empty parameter rather than being left out.
        query.uriBuilder.appendQueryParameter("lng", language == null ? "" : language);
        query.uriBuilder.appendQueryParameter("useContentProxy", "true");
        this.commentsDisposables.add(query.get().observeOn(io.reactivex.schedulers.Schedulers.computation()).map(ArticleResponseMapper.INSTANCE).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new TranslationLoadedConsumer(this, translationRequest), new TranslationErrorConsumer(this)));
    }

    /**
     * Rebinds from originalArticle and currentBlock. Nulling inlineImages makes bindArticleBody
     * choose inline images again, and onRestored is a hook that does nothing here.
     */
    public void restoreOriginal() {
        this.translationDisclaimer.setVisibility(View.GONE);
        this.article = this.originalArticle;
        this.articleImages = this.article.getImages();
        this.inlineImages = null;
        this.selectedBlock = this.currentBlock;
        this.translatedLanguage = null;
        this.showCoverImage(this.getImageMaxWidth());
        this.bindArticleInfo();
        this.bindArticleBody();
        this.onRestored();
    }

    public void getFullArticle() {
        // The flag is set and the buttons updated before the request starts, so progress shows
        // immediately; the clear cancels any request still running.
        fullArticleRequested = true;
        updateButtons();
        fullArticleDisposables.clear();
        fullArticleDisposables.add(AccountApi.loadFullArticle(service, String.valueOf(article.getId()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new FullArticleConsumer(this), new FullArticleErrorConsumer(this)));

    }

    public final void updateFollowButton() {
        // The follow button is hidden with no profile, for the current user's own profile, and for
        // private profiles. Otherwise the label and text appearance follow whether the user
        // already follows the author.
        if (authorFollowState != null && !authorFollowState.isCurrentUser && !authorFollowState.isProfilePrivate) {
            postAuthorFollow.setVisibility(View.VISIBLE);
            if (authorFollowState.followedByCurrentUser) {
                postAuthorFollow.setText(com.evsanor.theheraldeedition.android.R.string.following);
                postAuthorFollow.setTextAppearance(postAuthorFollow.getContext(),
                        com.evsanor.theheraldeedition.android.R.style.TextAppearance_AppCompat_Widget_Button);
            } else {
                postAuthorFollow.setText(com.evsanor.theheraldeedition.android.R.string.follow);
                postAuthorFollow.setTextAppearance(postAuthorFollow.getContext(),
                        com.evsanor.theheraldeedition.android.R.style.TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
            }
        } else {
            postAuthorFollow.setVisibility(View.GONE);
        }
    }

    public void bindArticleInfo() {
        if (article.getHeadlineBlock() != null && article.getHeadlineBlock().text != null && !TextUtils.isEmpty(article.getHeadlineBlock().text)) {
            showHeadlineTitle();
        } else {
            titleView.setVisibility(View.GONE);
            titleOnImageView.setVisibility(View.GONE);
        }

        if (article.subtitleBlock != null && !TextUtils.isEmpty(article.subtitleBlock.text)) {
            subtitleView.setText(article.subtitleBlock.text);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // The 22 dp margin is reset on each bind, because the logo branches below set it to 0.
        setSourceTitleMargin(AccountApi.dpToPx(22));

        boolean showAuthorInSource = settings.feed.showAuthorInSource;
        // The source line is hidden when there is neither a source nor an author that may be
        // shown, and in SmartFlow when there is no byline.
        if (article.source == null && (!showAuthorInSource || article.author == null)) {
            sourceView.setVisibility(View.GONE);
        } else if (!hasAuthorName() && mode == ReadingModes.Mode.SmartFlow) {
            sourceView.setVisibility(View.GONE);
        } else {
            if (sourceView != null) {
                sourceView.setVisibility(View.VISIBLE);
            }
            if (sourceByline != null) {
                if (hasAuthorName()) {
                    // Joins the byline and date with a spaced middle dot, then linkifies the
                    // result.
                    sourceByline.setText(article.bylineBlock.text + " \u00b7 " + getDate());
                    TextLinker.linkify(sourceByline);
                } else {
                    sourceByline.setText(getDate());
                }
            }

            // Logo handling runs only outside the title-only layout and while sourceTitle is
            // visible. Without a local logo file a remote logo is loaded if the source has one,
            // and SourceLogoTarget receives it. A local file is decoded directly. When the app's
            // own logo is due, or there is no source, that logo is shown.
            if (!isTitleOnlyLayout() && sourceTitle != null && sourceTitle.getVisibility() == View.VISIBLE) {
                sourceTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                sourceTitle.setText(article.source != null ? article.source.getTitle() : article.author.getName());
                if (!isSourceLogoShown() && article.source != null) {
                    if (article.source.getLocalInfo() == null || !article.source.getLocalInfo().getLogoFile().exists()) {
                        ArticleSource source = article.source;

                        if (source.hasLogo()) {
                            int sourceTitleIconSize = AccountApi.dpToPx(24);
                            String sourceTitleLogoUrl = source.getLogoUrl(sourceTitleIconSize);
                            com.bumptech.glide.Glide.with(toolbarTitle.getContext()).asBitmap().load(sourceTitleLogoUrl).into(new SourceLogoTarget(this));
                        }
                    } else {
                        // A decode failure is swallowed, which leaves the text title in place.
                        try {
                            Bitmap myBitmap = BitmapFactory.decodeFile(article.source.getLocalInfo().getLogoFile().getAbsolutePath());
                            sourceTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, new BitmapDrawable(toolbarTitle.getResources(), myBitmap));
                            sourceTitle.setText(null);
                            setSourceTitleMargin(0);
                        } catch (Throwable ignored) {
                        }
                    }
                } else {
                    Drawable drawable = getResources().getDrawable(com.evsanor.theheraldeedition.android.R.drawable.logo_toolbar);
                    // mutate gives this drawable its own state, so the tint does not reach other
                    // users of the same resource.
                    drawable = drawable.mutate();
                    TypedValue value = new TypedValue();
                    getContext().getTheme().resolveAttribute(com.evsanor.theheraldeedition.android.R.attr.colorPrimary, value, true);
                    drawable.setTint(value.data);
                    sourceTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                    sourceTitle.setText(null);
                    setSourceTitleMargin(0);

                }
            }
        }

        if (tagsView != null) {
            // article.tags must be non-null; an empty list hides the panel.
            int tagsVisibility = article.tags.size() == 0 ? GONE : VISIBLE;
            tagsView.setClickable(true);
            tagsView.setListener(new TagClickListener(this));
            tagsView.setTags(article.tags);
            tagsView.setVisibility(tagsVisibility);
        }

        if (article.copyrightBlock != null && !TextUtils.isEmpty(article.copyrightBlock.text)) {
            copyrightView.setText(article.copyrightBlock.text);
            copyrightView.setVisibility(View.VISIBLE);
            TextLinker.linkify(copyrightView);
        } else {
            copyrightView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the author's subject as loading before the request, so subscribers see that state at
     * once. The request's disposable lives in the repository, not in this view, so detaching does
     * not cancel it. The bundle repository is refreshed on every call.
     */
    public final void loadUserInfo() {
        String userId = article.author.getUserId();
        UserRepository userRepository = getUserRepository();
        io.reactivex.subjects.BehaviorSubject userSubject = userRepository.getUserSubject(userId);
        Object currentUser = userSubject.getValue();
        // Request the author's profile only when the cached state asks for it
        if (AccountApi.needsRefresh((Resource) currentUser)) {
            userSubject.onNext(new Resource.Loading<>(null, false, 3));
            userRepository.disposables.add(new ExternalSystemsQuery(service,
                    "v2/users/" + URLEncoder.encode(userId) + "/full")
                    .get()
                    .map(UserRequest.INSTANCE)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new UserLoadedConsumer<>(userSubject), new UserLoadErrorConsumer<>(userRepository, userSubject)));
        }
        getBundleRepository().refresh();
    }

    /**
     * Chooses the toolbar title in order: a decoded local toolbar logo, which returns early, then
     * a remote toolbar logo, then the app logo when isSourceLogoShown, and otherwise text. The
     * text is the source title, else the headline, or the author's name in title-only layout
     * without a source. showUserLogo false always gives text.
     */
    public void bindSourceTitle(boolean showUserLogo) {
        Bitmap myBitmap = null;
        String logoIconUrl = null;
        String title = null;
        if (this.article.source != null) {
            if (this.article.source.getLocalInfo() != null && this.article.source.getLocalInfo().getToolbarLogoFile().exists()) {
                if (showUserLogo) {
                    // If decoding fails (an error, or no bitmap), it falls through to the text title below.
                    try {
                        myBitmap = BitmapFactory.decodeFile(this.article.source.getLocalInfo().getToolbarLogoFile().getAbsolutePath());
                        if (myBitmap != null) {
                            toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(toolbarTitle.getResources(), myBitmap), null, null, null);
                            toolbarTitle.setText("");
                            return;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } else if (this.article.source.hasToolbarLogo()) {
                logoIconUrl = this.article.source.getToolbarLogoUrl(AccountApi.dpToPx(24));
            }

            // The text title is worked out even when a logo will replace it, so a failed local
            // decode still has a title to show.
            title = this.article.source.getTitle() != null ? this.article.source.getTitle() : (this.article.getHeadlineBlock() != null ? this.article.getHeadlineBlock().text : null);
        } else if (this.isTitleOnlyLayout()) {
            title = this.article.author.getName();
        }

        if (logoIconUrl != null && showUserLogo) {
            // The remote logo arrives asynchronously and replaces the text with an icon only once
            // the bitmap is ready.
            com.bumptech.glide.Glide.with(toolbarTitle.getContext()).asBitmap().load(logoIconUrl).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    ArticleDetailsView.this.toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(ArticleDetailsView.this.toolbarTitle.getResources(), resource), null, null, null);
                    ArticleDetailsView.this.toolbarTitle.setText("");
                }
            });
        } else if (this.isSourceLogoShown() && showUserLogo) {
            Drawable drawable = this.getResources().getDrawable(com.evsanor.theheraldeedition.android.R.drawable.logo_toolbar);
            this.toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            this.toolbarTitle.setText(null);
        } else {
            this.toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.toolbarTitle.setText(title);
        }

    }

    /**
     * Takes the cover block out of articleImages so it is not repeated inline. An equal element is
     * removed first. Failing that, a single-image list is emptied whatever it holds. Otherwise the
     * first element with the same id or equal uuid is removed.
     */
    public final void removeFromImages(ArticleBlock block) {
        if (articleImages.contains(block)) {
            articleImages.remove(block);
        } else if (articleImages.size() == 1) {
            articleImages.clear();
        } else {
            for (ArticleBlock articleImage : articleImages) {
                if (articleImage.id != block.id &&
                        (articleImage.uuid == null || !articleImage.uuid.equals(block.uuid))) {
                    continue;
                }
                // Breaking right after remove ends the loop before the iterator is used again, so
                // no ConcurrentModificationException is raised.
                articleImages.remove(articleImage);
                break;
            }
        }
    }

    public void showCoverImage(int imageMaxWidth) {
        // A width of 0 means no layout yet, so the call is retried on the message queue with a
        // freshly measured width.
        if (imageMaxWidth == 0) {
            post(() -> showCoverImage(getImageMaxWidth()));
            return;
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        ArticleBlock block = selectedBlock;
        if (block != null && block.size != null) {
            // Height keeps the block's aspect ratio, capped at 67% of the screen height. Example:
            // width 1080 and block 800x600 give 810, and with a 1920 px screen the cap is 1286, so
            // 810 stays.
            int blockHeight = (int) Math.min((int) (imageMaxWidth * 1.0f * block.size.height / block.size.width),
                    displayMetrics.heightPixels * .67f);
            headerImage.setVisibility(View.VISIBLE);
            headerImage.getLayoutParams().height = blockHeight;
            headerImage.requestLayout();
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGallery(block);
                }
            });

            // An ImageBlock loads its full external image and replaces the gallery click with one
            // that opens the image's link.
            if (block instanceof ImageBlock) {
                com.bumptech.glide.Glide.with(headerImage).load(AccountApi.getFullImageUrl(imageLoader, block)).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new ExternalImageTransformation())).into(headerImage);
                headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity((new Intent(Intent.ACTION_VIEW,
                                Uri.parse(((ImageBlock) block).image.linkUrl))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
            } else if (imageMaxWidth / block.size.width > 1 && imageLoader == null) {
                com.bumptech.glide.Glide.with(headerImage).load(AccountApi.getImageUrl(imageLoader, block, imageMaxWidth)).priority(com.bumptech.glide.Priority.IMMEDIATE).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CoverImageTransformation())).thumbnail(com.bumptech.glide.Glide.with(headerImage).load(AccountApi.getFullImageUrl(imageLoader, block)).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CoverImageTransformation()))).into(headerImage);
            } else {
                com.bumptech.glide.Glide.with(headerImage).load(AccountApi.getFullImageUrl(imageLoader, block)).priority(com.bumptech.glide.Priority.IMMEDIATE).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CoverImageTransformation())).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(headerImage);
            }
        } else {
            // Without a sized cover block the header is hidden and the plain title layout is
            // applied.
            headerImage.setVisibility(View.GONE);
            updateTitleVisibility();
        }

    }

    /**
     * Sets both title views; updateTitleVisibility then decides which of them is shown.
     */
    public void showHeadlineTitle() {
        String title = this.article.getHeadlineBlock().text;
        this.titleView.setText(title);
        this.titleOnImageView.setText(title);
        this.updateTitleVisibility();
    }

    /**
     * Called at the end of restoreOriginal; empty here.
     */
    public void onRestored() {
    }

    public void onHidden() {
    }

    /**
     * Rebuilds the body. Hidden text shows only the first text block, and subList(0, 1) needs at
     * least one. Inline images are chosen once per article, and not when the full text is loaded
     * or hidden. They are then spread between paragraphs, and external images follow at the end.
     */
    public void bindArticleBody() {
        int imageWidth = Math.min(MAX_CONTENT_WIDTH, getImageMaxWidth());

        try {
            articleText.removeAllViews();
            boolean isFullTextHidden = isLoginRequired() || isFullTextHidden();
            List<TextBlock> bodyTexts = isFullTextHidden ? article.getTextBlocks().subList(0, 1) : article.getTextBlocks();
            boolean inlineImagesIsEmpty = inlineImages == null;
            if (selectedBlock != null) {
                // Runs before inline selection, so the cover image cannot also appear inline.
                removeFromImages(selectedBlock);
            }
            imageViews = new ArrayList<ImageView>();

            if (inlineImagesIsEmpty && !article.fullTextLoaded && !isFullTextHidden) {
                int imagesSize = articleImages.size();
                inlineImages = new ArrayList<ArticleBlock>(imagesSize);
                int imageMaxHeight = getImageMaxHeight();

                // Pick images that fit the screen and aren't too flat, at most one per paragraph gap
                for (ArticleBlock b : articleImages) {
                    // An image is kept when its scaled height is under 90% of the maximum and its
                    // height exceeds a quarter of its width. Example: width 1000, max height 2000,
                    // image 800x600 gives 750 < 1800 and 600 > 200, so it is kept.
                    if (imageWidth * 1.0f / b.size.width * b.size.height < imageMaxHeight * .9
                            && b.size.height > b.size.width * .25) {
                        inlineImages.add(b);
                    }
                    // Stops once there is one image per gap between text blocks.
                    if (inlineImages.size() == bodyTexts.size() - 1) {
                        break;
                    }
                }
                // Chosen inline images leave articleImages, so the strip shows only what remains.
                for (ArticleBlock b : inlineImages) {
                    articleImages.remove(b);
                }
            }
            if (article.annotationBlock != null && !TextUtils.isEmpty(article.annotationBlock.text)) {
                addParagraph(article.annotationBlock);
            }

            List<ArticleBlock> finalInlineImages = inlineImages;
            // Spacing is text blocks per image plus one. Example: 10 blocks and 3 images give 2.5,
            // so images go after blocks 3, 5 and 8, where position divided by 2.5, truncated,
            // first exceeds the image index.
            float inlineFactor = finalInlineImages != null && finalInlineImages.size() > 0 ?
                    1.f * bodyTexts.size() / (finalInlineImages.size() + 1) : 0;
            float totalPosition = 0;
            int indexOfImage = 0;

            for (TextBlock textBlock : bodyTexts) {

                // Type 1 blocks use the annotation styling, type 2 the subtitle styling, and every
                // other type the plain body styling.
                if (textBlock.type == 1) {
                    addParagraph(textBlock);
                } else if (textBlock.type == 2) {
                    addSubtitle(textBlock);
                } else {
                    addBodyText(textBlock);
                }
                totalPosition++;

                if (inlineImages != null && inlineImages.size() > 0 && inlineFactor != 0 && (int) (totalPosition / inlineFactor) > indexOfImage && indexOfImage < inlineImages.size()) {
                    ArticleBlock image = inlineImages.get(indexOfImage++);
                    ViewGroup imageLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(com.evsanor.theheraldeedition.android.R.layout.article_flow_layout_text_image, articleText, false);
                    ImageView imageView = imageLayout.findViewById(com.evsanor.theheraldeedition.android.R.id.image);

                    // With a known width the image keeps its aspect ratio; otherwise it fills the
                    // width and wraps its height.
                    if (imageWidth > 0) {
                        int newHeight = (int) (imageWidth * 1.0f / image.size.width * image.size.height);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageWidth, newHeight);
                        imageView.setLayoutParams(lp);
                    } else {
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    imageLayout.setOnClickListener(new InlineImageClickListener(this, image));
                    com.bumptech.glide.Glide.with(imageView).load(AccountApi.getImageUrl(imageLoader, image, imageWidth)).into(imageView);
                    imageViews.add(imageView);
                    articleText.addView(imageLayout);
                }
            }

            List<ArticleImage> articleImages = article.externalImages;

            inlineImageViews = new LinkedList<ImageView>();
            if (articleImages != null) {
                for (ArticleImage img : articleImages) {
                    // An external image already shown as the ImageBlock cover is skipped.
                    if (selectedBlock instanceof ImageBlock && (((ImageBlock) selectedBlock).image.equals(img))) {
                        continue;
                    }

                    ViewGroup imageLayout = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(com.evsanor.theheraldeedition.android.R.layout.article_flow_layout_text_image, this.articleText, false);
                    ImageView imageView = imageLayout.findViewById(com.evsanor.theheraldeedition.android.R.id.image);

                    int newHeight = (int) (imageWidth * 1.0f / img.width * img.height);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, newHeight);
                    imageView.setLayoutParams(params);
                    inlineImageViews.add(imageView);
                    imageViews.add(imageView);
                    imageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse(img.linkUrl))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });

                    com.bumptech.glide.Glide.with(getContext())
                            .load(img.imageUrl).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new ExternalImageTransformation())).into(imageView);

                    articleText.addView(imageLayout);
                }
            }
            // The listener and article views are handed over after all children exist.
            articleText.setListener(new ArticleTextListener(this));
            articleText.setArticleViews(titleView, subtitleView, sourceByline, copyrightView);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setNewspaperMode(boolean newspaperMode) {
        this.newspaperMode = newspaperMode;
    }

    public void setExplicitHashtag(String explicitHashtag) {
        this.explicitHashtag = explicitHashtag;
    }

    /**
     * Without a selected block, a cover block is built for the screen size minus the status bar
     * and stored on the article itself. Either way the chosen block goes into both selectedBlock
     * and currentBlock.
     */
    public final void prepareArticleBlock(Article article, ArticleBlock selectedBlock) {
        if (selectedBlock == null) {
            Context context = this.getContext();
            Point point = AccountApi.getScreenSize(context);
            point.y -= AndroidUtils.getStatusBarHeight(context);
            BlockFactory bf = new BlockFactory(context, point.x, point.y);
            article.coverBlock = bf.createCoverBlock(article);
        }

        if (selectedBlock != null) {
            this.selectedBlock = selectedBlock;
            this.currentBlock = selectedBlock;
        } else {
            selectedBlock = article.coverBlock;
            this.currentBlock = selectedBlock;
            this.selectedBlock = selectedBlock;
        }

    }

    public final void addParagraph(TextBlock textBlock) {
        // Paragraph text is 16 sp plus the user's font offset, so an offset of 2 gives 18 sp; the
        // annotation background and left padding mark it apart from body text.
        TextView Paragraph = new TextView(articleText.getContext(), null, 0, com.evsanor.theheraldeedition.android.R.style.TextAppearanceAppCompatBody1);

        Paragraph.setTextSize(TypedValue.COMPLEX_UNIT_SP, ServiceLocator.INSTANCE.getUserSettings().getFontSizeOffset() + 16);
        Paragraph.setLineSpacing(0, 1.2f);
        Paragraph.setText(textBlock.text);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margins = AccountApi.dpToPx(16);
        layoutParams.setMargins(margins, 0, margins, margins);
        Paragraph.setLayoutParams(layoutParams);
        Paragraph.setBackgroundResource(com.evsanor.theheraldeedition.android.R.drawable.annotation_background);
        Paragraph.setPadding(AccountApi.dpToPx(16), 0, 0, 0);

        articleText.addView(Paragraph);
    }

    public final void addSubtitle(TextBlock textBlock) {
        // Subtitles are bold at 22 sp plus the user's offset, with a top padding of 20 px.
        TextView subtitle1Text = new TextView(articleText.getContext(), null, 0, com.evsanor.theheraldeedition.android.R.style.TextAppearance_AppCompat_Title);
        int textSize = ServiceLocator.INSTANCE.getUserSettings().getFontSizeOffset();

        subtitle1Text.setTypeface(null, Typeface.BOLD);
        subtitle1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 22);
        subtitle1Text.setLineSpacing(0, 1.2f);
        subtitle1Text.setText(textBlock.text);
        int margins = AccountApi.dpToPx(16);
        subtitle1Text.setPadding(margins, 20, margins, margins);
        articleText.addView(subtitle1Text);
    }

    public final void addBodyText(TextBlock textBlock) {
        // Body text is 16 sp plus the user's offset with 1.3 line spacing, and links in it are
        // made clickable.
        TextView bodyText = new TextView(articleText.getContext(), null, 0, com.evsanor.theheraldeedition.android.R.style.TextAppearanceAppCompatBody1);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ServiceLocator.INSTANCE.getUserSettings().getFontSizeOffset() + 16);
        bodyText.setLineSpacing(0, 1.3f);
        bodyText.setText(textBlock.text);
        TextLinker.linkify(bodyText);
        int margins = AccountApi.dpToPx(16);
        bodyText.setPadding(margins, 0, margins, margins);
        articleText.addView(bodyText);
    }

    public ArticleImages articleImagesView;
    public final View statsContainer;
    public final View postAuthorView;
    public final AvatarView postAuthorAvatar;
    public View sourceView;
    public final TextView postAuthorTitle;
    public final TextView postAuthorDate;
    public final TextView postAuthorFollow;
    public final View statsMoreParent;
    public TextView statsMoreView;
    public final View statsCommentsParent;
    public final TextView statsCommentsView;
    public final View statsSeparator;
    /**
     * Images left for the strip after the cover and the inline choices are removed.
     */
    public List<ArticleBlock> articleImages;
    /**
     * Null means inline images have not been chosen yet for the current article.
     */
    public List<ArticleBlock> inlineImages;
    public boolean continuationAvailable = false;
    public ArticleLoader articleLoader = new ArticleLoader(new ClientInfo("Articles", 1), ServiceLocator.INSTANCE.getNetworkClient());

    /**
     * Starts Empty. first carries the user with its cids, second the products, third the bundles
     * and fourth the subscriptions.
     */
    public Resource<DataBundle<UserInfo, List<ProductItem>, List<Bundle>, IssueLoadedEvent>> userSubscriptionState = new Resource.Empty<>();

    /**
     * Opens the full-screen gallery at startBlock. It does nothing for a null block or while a
     * gallery is open. The adapter uses all of article.getImages(), not the trimmed articleImages,
     * so cover and inline images are included.
     */
    public final void showGallery(ArticleBlock startBlock) {
        if (startBlock == null || (galleryDialog != null && galleryDialog.isShowing())) {
            return;
        }
        galleryDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar);
        ArticleGallery gallery = new ArticleGallery(getContext(), null);
        galleryDialog.setContentView(gallery);
        galleryDialog.setOnDismissListener(new GalleryDismissListener(gallery));
        List<ArticleBlock> images = article.getImages();
        gallery.setAdapter(new GalleryAdapter(gallery, images, imageLoader));
        gallery.setCurrentItem(images.indexOf(startBlock));
        galleryDialog.show();
    }

    public AlertDialogFactory getUserNotification() {
        return userNotification;
    }

    @Override
    public String getTranslatedLanguageIso() {
        // Returns null while the original text is shown.
        return translatedLanguage != null ? translatedLanguage.languageIso : null;
    }

    public ReadingModes.Mode getMode() {
        return mode;
    }

    /**
     * Host callbacks. This class calls onBack, onRelatedArticleSelected, openArticle,
     * onMoreArticles, onShowComments and showProgress directly.
     */
    public interface ArticleDetailsListener {
        void onOpinionSelected(Opinion opinion);

        void onRelatedArticleSelected(Article article);

        void onShare(ShareType type);

        void onHashtagSelected(HashtagInfo articleTags);

        void onCommentsRequested(Article article);

        void onContinueReading(Article article);

        void onArticleLoaded(Article articleLoadedResult);

        void onBack();

        void onAddComment(AddCommentViewFlow mode);

        void openArticle(Article article, int xOffset, int yOffset, View view, boolean barsScrolled);

        void onMoreArticles();

        void onShowComments();

        void onArticleUpdated(Article articleLoadedResult);

        void onAuthorSelected(Article article);

        void onSourceSelected(Article article);

        void showProgress(boolean isVisible);
    }
}
