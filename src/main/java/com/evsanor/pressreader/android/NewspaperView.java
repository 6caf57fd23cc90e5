/*
 * Runs the reading screen for one library issue. It finds the issue from the launch intent or
 * saved state, loads the issue's page layout in the background and shows the pages through a
 * ViewSwitcher whose children switch between single-page and double-page display. Around the pages
 * it manages a text reading flow (SmartFlowView), tablet and drawer navigation panels, page
 * sliders, an action dialog and embedded media players. Most state lives in public fields that
 * instance methods, static helpers and inner listeners share; currentPage is the 1-based visible
 * page and follows issue.currentPage. Controls are shown, then hidden later by two delayed
 * runnables posted on the main handler.
 */
package com.evsanor.pressreader.android;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.catalog.calendar.IssueDatesLoader;
import com.evsanor.pressreader.android.common.util.AndroidUtils;
import com.evsanor.pressreader.android.controllers.BaseDialogController;
import com.evsanor.pressreader.android.controllers.EmptyRootController;
import com.evsanor.pressreader.android.core.AuthManager;
import com.evsanor.pressreader.android.core.Holder;
import com.evsanor.pressreader.android.core.Service;
import app.orders.ServiceManager;
import app.orders.repository.IssueRepository;
import com.evsanor.pressreader.android.core.StorageMonitor;
import com.evsanor.pressreader.android.core.analytics.Analytics;
import com.evsanor.pressreader.android.core.analytics.pages.IssueOpenConsumer;
import com.evsanor.pressreader.android.core.analytics.pages.PageStatsStore;
import com.evsanor.pressreader.android.core.analytics.pages.PageViewConsumer;
import com.evsanor.pressreader.android.core.analytics.readingmap.ReadingMapSession;
import com.evsanor.pressreader.android.core.analytics.readingmap.data.PageReadingMap;
import com.evsanor.pressreader.android.core.analytics.readingmap.data.ReadingMapCategory;
import com.evsanor.pressreader.android.core.catalog.NewspaperTitle;
import com.evsanor.pressreader.android.core.catalog.repository.CatalogRepository;
import com.evsanor.pressreader.android.core.crash.CrashReporter;
import com.evsanor.pressreader.android.core.diagnostics.log.AppLog;
import com.evsanor.pressreader.android.core.events.IssueEvent;
import com.evsanor.pressreader.android.core.events.IssueStateEvent;
import com.evsanor.pressreader.android.core.events.PageViewEvent;
import com.evsanor.pressreader.android.core.favorites.FavoritesUpdater;
import com.evsanor.pressreader.android.core.issues.FolderIssue;
import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.core.issues.PageReadAction;
import com.evsanor.pressreader.android.core.issues.history.RecentIssues;
import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.core.layout.ArticleLink;
import com.evsanor.pressreader.android.core.layout.IssueKey;
import com.evsanor.pressreader.android.core.layout.IssueLayout;
import com.evsanor.pressreader.android.core.layout.Link;
import com.evsanor.pressreader.android.core.layout.MediaFrame;
import com.evsanor.pressreader.android.core.layout.MediaItem;
import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.core.layout.PageLink;
import com.evsanor.pressreader.android.core.layout.PlayableMedia;
import com.evsanor.pressreader.android.core.notifications.NewIssueCounter;
import com.evsanor.pressreader.android.core.reader.IssueOpener;
import com.evsanor.pressreader.android.core.settings.AppConfiguration;
import com.evsanor.pressreader.android.core.settings.UserSettings;
import com.evsanor.pressreader.android.di.AppComponent;
import com.evsanor.pressreader.android.di.AppComponentImpl;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.features.ContentInsets;
import com.evsanor.pressreader.android.features.radio.RadioLoader;
import com.evsanor.pressreader.android.library.DownloadListener;
import com.evsanor.pressreader.android.mylibrary.MyLibraryGroupItem;
import com.evsanor.pressreader.android.mylibrary.MyLibraryWatcher;
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.pressreader.android.mylibrary.open.OpenIssueRequest;
import com.evsanor.pressreader.android.navigation.RouterHost;
import com.evsanor.pressreader.android.newspaperview.BaseRenderView;
import com.evsanor.pressreader.android.newspaperview.DoublePageNewspaperView;
import com.evsanor.pressreader.android.newspaperview.NewspaperRenderView;
import com.evsanor.pressreader.android.newspaperview.NewspaperViewNavigationInDrawerPanel;
import com.evsanor.pressreader.android.newspaperview.NewspaperViewNavigationPanel;
import com.evsanor.pressreader.android.newspaperview.PageViewToolbar;
import com.evsanor.pressreader.android.newspaperview.SinglePageNewspaperView;
import com.evsanor.pressreader.android.pagepicker.adapter.PagePickerAdapter;
import com.evsanor.pressreader.android.pagepicker.popup.PagePickerPopup;
import com.evsanor.pressreader.android.pageslider.PageSliderCompact;
import com.evsanor.pressreader.android.pageslider.PageSliderView;
import com.evsanor.pressreader.android.pdf.controller.PdfDocumentController;
import com.evsanor.pressreader.android.reading.ActionDialog;
import com.evsanor.pressreader.android.reading.ActionDialogListener;
import com.evsanor.pressreader.android.reading.ArticleActions;
import com.evsanor.pressreader.android.reading.IssueArticleSource;
import com.evsanor.pressreader.android.reading.SmartFlowView;
import com.evsanor.pressreader.android.reading.html.ArticleViewState;
import com.evsanor.pressreader.android.reading.html.HomeClickListener;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.smartflow.ArticleActionDialog;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;
import com.evsanor.pressreader.android.reading.smartflow.drawer.DrawerPanelContent;
import com.evsanor.pressreader.android.reading.smartflow.nativeflow.adapter.NativeFlowAdapter;
import com.evsanor.pressreader.android.reading.smartflow.source.ArticleListSource;
import com.evsanor.pressreader.android.reading.smartflow.viewmodel.SmartFlowViewModel;
import com.evsanor.pressreader.android.render.PageBox;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.tools.debug.ErrorLogger;
import com.evsanor.pressreader.android.tools.debug.KeyCodes;
import com.evsanor.pressreader.android.tooltip.Tooltip;
import com.evsanor.pressreader.android.view.CalendarView;
import com.evsanor.pressreader.android.view.VideoView;
import com.evsanor.pressreader.android.view.VideoWebView;
import com.evsanor.pressreader.android.widget.ActionMenuPopup;
import com.evsanor.pressreader.android.widget.menu.ActionMenuAdapter;
import com.evsanor.pressreader.android.widget.menu.ActionMenuItem;
import com.evsanor.theheraldeedition.android.R;

import ep.odyssey.PdfDocument;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public class NewspaperView extends BaseActivity implements RouterHost {
    /**
     * Carries an article id across recreate(). The action-menu article-view switch and
     * onActivityResult set it just before recreating. onCreate moves it into articleToOpen and
     * clears it, and loadLayout then opens that article in the text flow once the pages exist.
     */
    public static String pendingArticleId;
    public BaseRenderView renderView;
    /**
     * Set by the first setupRenderView call after the PDF controller has been given to both
     * switcher children, so later mode switches skip that step and reuse the same controller.
     */
    public boolean pdfControllerAttached;
    public ViewGroup windowView;
    public NewspaperTitle newspaperTitle;
    public ViewGroup contentView;
    public InputMethodManager inputMethodManager;
    public ViewSwitcher viewSwitcher;
    public ReadingMapSession readingMapSession;
    public PdfDocumentController pdfController;
    public PageSliderView pageSlider;
    public ProgressDialog progressDialog;
    public PageSliderCompact pageSliderCompact;
    public Router router;
    public ProgressBar downloadProgress;
    public Toolbar toolbar;
    /**
     * Render view x from the previous navigation-panel sync. While it is null, the next relative
     * update seeds it as pageOffset plus x, so the first scroll moves by minus pageOffset for
     * left-to-right issues and by plus pageOffset for right-to-left ones.
     */
    public Float lastRenderX;
    public boolean smartFlowInitialized;
    /**
     * True once applyPageMode has chosen single or double page. updateControls waits for it before
     * it shows the side panel on page 1, so the panel is not shown before the page mode is known.
     */
    public boolean pageModeApplied;
    public NewspaperViewNavigationPanel drawerPanel;
    public NewspaperViewNavigationPanel navigationPanel;
    public PageViewToolbar pageViewToolbar;
    public DrawerLayout drawerLayout;
    public ViewGroup drawerContainer;
    /**
     * Players opened by openMedia, created lazily on first use. updateMedia detaches entries and
     * empties the set on page and layout changes, and onBackPressed removes the ones that consume
     * a back press.
     */
    public Set<MediaItem> activeMedia;
    /**
     * True only while onLayoutAfterConfigurationChange runs applyPageMode. updateMedia then
     * refreshes media on the current page instead of detaching it, and leaves the set as it is.
     */
    public boolean orientationChanging;
    public View actionAnchor;
    public ImageView favoriteButton;
    /**
     * Set by loadLayout when the spread of pages 2 and 3, scaled to the render view's short side,
     * is wider than 70% of its long side. applyPageMode then shows double pages in landscape
     * unless single page is forced for the title.
     */
    public boolean wideSpread;
    public OrientationEventListener orientationListener;
    public int displayOrientation;
    public ViewModelProvider.Factory viewModelFactory;
    public AppConfiguration appConfiguration;
    public SmartFlowViewModel smartFlowViewModel;
    public SmartFlowView smartFlowView;
    public SmartFlowView searchResultsView;
    public boolean rightToLeft;
    public ActionDialog actionDialog;
    public Dialog storageErrorDialog;
    /**
     * Re-entry guard for storageListener: it is set for the length of one check, so a callback
     * that arrives during that check returns without doing anything.
     */
    public boolean storageCheckInProgress;
    public SearchView searchView;
    public String titleText;
    public RectF pageRect;
    public Tooltip tooltip;
    /**
     * Article id copied from pendingArticleId in onCreate. After a successful layout load with a
     * page slider present, loadLayout opens that article in the text flow if the layout contains
     * it.
     */
    public String articleToOpen;
    public ViewTreeObserver.OnGlobalLayoutListener systemUiLayoutListener;
    public boolean zoomedBeforeSmartFlow;
    public MyLibraryWatcher libraryWatcher;
    public ActionMenuPopup actionMenu;
    public LibraryIssue issue;
    public View loadingView;
    /**
     * These field initializers run before the constructor body, so userSettings already exists
     * when the constructor reads isNewArticleView into newArticleView.
     */
    public final UserSettings userSettings = ServiceLocator.instance.getUserSettings();
    public final NavigationController navigation = ServiceLocator.instance.getNavigationController();
    public final ServiceManager serviceManager = ServiceLocator.instance.getServiceManager();
    public final PageStatsStore pageStats = ServiceLocator.instance.getPageStatsStore();
    public final CatalogRepository catalogRepository = ServiceLocator.instance.getCatalogRepository();
    public final Analytics analytics;
    public final IssueRepository issueRepository;
    public final AuthManager authManager;
    public final CrashReporter crashReporter;
    /**
     * The article-view setting as it was when this instance was built. onActivityResult compares
     * it with the current setting and recreates the activity when they differ, because onCreate
     * picks the flow layout from this value.
     */
    public final boolean newArticleView;
    /**
     * 1-based number of the visible page. It starts at 1 and is replaced by issue.currentPage in
     * onCreate. The double-page paths (showDoublePage, link jumps, page results) round it down to
     * an even number and leave page 1 alone.
     */
    public int currentPage;
    public IssueDatesLoader issueDatesLoader;
    public final DownloadListener libraryListener;
    public Runnable hideControlsRunnable;
    public Runnable initialHideRunnable;
    public CalendarView.Listener calendarListener;
    /**
     * Cleared by a touch in the top 64 dp of the screen and by opening the text flow.
     * initialHideRunnable hides the controls only while this is true, so either action keeps the
     * first automatic hide from happening.
     */
    public boolean autoHideAllowed;
    /**
     * Starts at -1 and goes up by one on each onPageChanged call, so the first page report brings
     * it to 0.
     */
    public int pageChangeCount;
    /**
     * Subscriptions grouped by how long they live. Reading-state saves and layout work are cleared
     * by release. Resume subscriptions are cleared by onPause and at the start of each onResume.
     * The favorite update is cleared by each toggle and by release.
     */
    public final CompositeDisposable readingStateDisposables;
    public final CompositeDisposable layoutDisposables;
    public final CompositeDisposable resumeDisposables;
    public final CompositeDisposable favoriteDisposables;
    /**
     * True until the first successful layout load. Only that load calls applyPageMode, so a forced
     * reload later keeps the page mode the user chose.
     */
    public boolean firstLayout;
    public final StorageMonitor.Listener storageListener;

    /**
     * Builds the listeners and runnables that need this instance. No views exist yet at
     * construction, so these callbacks rely on onCreate having set the view fields before they
     * run.
     */
    public NewspaperView() {
        ServiceLocator locator = ServiceLocator.instance;
        analytics = locator.analytics;
        issueRepository = locator.getIssueRepository();
        authManager = ServiceLocator.instance.getAuthManager();
        crashReporter = ServiceLocator.instance.crashReporter;
        newArticleView = userSettings.isNewArticleView();
        currentPage = 1;
        // Shared by the drawer panel and the tablet side panel calendars through
        // setIssueDatesLoader in onCreate. calendarListener.onRangeVisible asks it for more dates,
        // and release clears it.
        issueDatesLoader = new IssueDatesLoader(24, 0, 2);
        // Given to the MyLibraryWatcher that onResume subscribes. Each progress report updates the
        // download bar, and reports that arrive while the activity is finishing are ignored.
        libraryListener = new DownloadListener() {
            public MyLibraryGroupItem groupItem;

            @Override
            public void onProgressChanged() {
                if (NewspaperView.this.isFinishing()) {
                    return;
                }
                NewspaperView.this.updateDownloadProgress();
            }

            @Override
            public MyLibraryGroupItem getMyLibraryGroupItem() {
                // The group item is built on first request from the current issue and then cached,
                // so the watcher gets the same object on every call. It stays null while no issue
                // is set.
                if (groupItem == null) {
                    LibraryIssue libraryIssue = NewspaperView.this.issue;
                    if (libraryIssue != null) {
                        groupItem = new MyLibraryGroupItem(libraryIssue);
                    }
                }
                return groupItem;
            }
        };
        // Posted with a 3 s delay after controls are shown on tablets and after some page changes.
        // When it runs it hides the controls only if the action bar is still showing and
        // canAutoHideControls agrees. Touches, dialogs and new posts remove it first.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                if (!NewspaperView.this.isFinishing() && NewspaperView.this.getSupportActionBar().isShowing()
                        && NewspaperView.canAutoHideControls(NewspaperView.this)) {
                    NewspaperView.this.hideControls();
                }
            }
        };
        // Posted 2 s after a layout load. With a PDF controller it hides only when
        // getPage(currentPage, false) returns a page, so the controls stay while the current page
        // is not yet available. Without a controller only autoHideAllowed and canAutoHideControls
        // decide.
        initialHideRunnable = new Runnable() {
            @Override
            public void run() {
                if (NewspaperView.this.isFinishing()) {
                    return;
                }
                NewspaperView view = NewspaperView.this;
                if (view.autoHideAllowed) {
                    PdfDocumentController controller = view.pdfController;
                    if ((controller == null || controller.getPage(view.currentPage, false) != null)
                            && NewspaperView.canAutoHideControls(NewspaperView.this)) {
                        NewspaperView.this.hideControls();
                    }
                }
            }
        };
        // One listener serves both calendars: the one in the drawer panel and, on tablets, the one
        // in the side panel.
        calendarListener = new CalendarView.Listener() {
            @Override
            public void onDateSelected(Date date) {
                Calendar selected = Calendar.getInstance();
                selected.setTime(date);
                Calendar current = Calendar.getInstance();
                current.setTime(NewspaperView.this.issue.getIssueDate());
                // Only the calendar day is compared: fields 1 and 6 are Calendar.YEAR and
                // DAY_OF_YEAR, so another time on the issue's own day counts as the same issue. A
                // different day opens that date's issue of the same title and replaces this
                // activity (finishCurrent). That branch needs newspaperTitle to have loaded, since
                // it supplies the cid.
                if (NewspaperView.this.newspaperTitle != null
                        && (selected.get(1) != current.get(1) || selected.get(6) != current.get(6))) {
                    NewspaperInfo info = new NewspaperInfo();
                    NewspaperView view = NewspaperView.this;
                    info.cid = view.newspaperTitle.cid;
                    info.date = date;
                    info.serviceName = view.issue.getServiceName();
                    NewspaperView activity = NewspaperView.this;
                    OpenIssueRequest request = new OpenIssueRequest(info);
                    request.forceOpen = true;
                    request.finishCurrent = true;
                    IssueOpener.open(activity, request, null);
                    return;
                }
                // Same day chosen: on phones the drawer that holds the calendar is closed, while
                // tablets leave the side panel as it is.
                if (!AndroidUtils.isTablet()) {
                    NewspaperView.this.setNavigationOpened(false);
                }
            }

            @Override
            public void onRangeVisible(int first, int last) {
                NewspaperView view = NewspaperView.this;
                LibraryIssue libraryIssue = view.issue;
                if (libraryIssue == null) {
                    return;
                }
                // The service comes from the issue's service name. If it is not found, or the
                // issue has no cid, no request can be keyed and no dates are loaded.
                Service service = view.serviceManager.findService(libraryIssue.getServiceName());
                String cid = NewspaperView.this.issue.getCid();
                // load more issue dates when the calendar is close to its end
                if (last - first < 3 && service != null && cid != null) {
                    NewspaperView.this.issueDatesLoader.load(new Pair<>(service, cid));
                }
            }
        };
        autoHideAllowed = true;
        pageChangeCount = -1;
        readingStateDisposables = new CompositeDisposable();
        layoutDisposables = new CompositeDisposable();
        resumeDisposables = new CompositeDisposable();
        favoriteDisposables = new CompositeDisposable();
        firstLayout = true;
        // Registered in onResume and removed in onPause. It sets storageCheckInProgress for the
        // length of the check, so an overlapping callback returns at once instead of opening a
        // second dialog.
        storageListener = new StorageMonitor.Listener() {
            @Override
            public void onStorageStateChanged(boolean available, boolean removable) {
                NewspaperView view = NewspaperView.this;
                if (!view.storageCheckInProgress && !view.isFinishing()) {
                    NewspaperView activity = NewspaperView.this;
                    activity.storageCheckInProgress = true;
                    // With storage gone, the error dialog is built once and shown again on later
                    // losses. The work is posted through runOnUiThread so it runs on the UI thread
                    // whatever thread reports the change.
                    if (!activity.issue.isStorageAvailable()) {
                        NewspaperView.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NewspaperView target = NewspaperView.this;
                                Dialog dialog = target.storageErrorDialog;
                                if (dialog == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(target);
                                    builder.setTitle(R.string.error_dialog_title);
                                    builder.setMessage(R.string.error_storage_not_available);
                                    builder.setCancelable(true);
                                    // Cancelling the storage error dialog closes the reader unless
                                    // it is already finishing, since the issue's files cannot be
                                    // read without storage.
                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            if (!NewspaperView.this.isFinishing()) {
                                                dialogInterface.dismiss();
                                                NewspaperView.this.finish();
                                            }
                                        }
                                    });
                                    target.storageErrorDialog = builder.show();
                                } else {
                                    dialog.show();
                                }
                            }
                        });
                    } else {
                        // Storage is available: if an error dialog was ever created it is
                        // dismissed, and the current page is set on the render view again so the
                        // page is shown from storage once more. If no dialog exists, nothing
                        // happens.
                        Dialog dialog = NewspaperView.this.storageErrorDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                            NewspaperView target = NewspaperView.this;
                            target.renderView.setCurrentPage(target.issue.layout.getPage(target.currentPage));
                        }
                    }
                    NewspaperView.this.storageCheckInProgress = false;
                }
            }
        };
    }

    /**
     * Sets the render view to issue.currentPage with the extra true argument, then restores the
     * zoom and pan captured before, so a refresh keeps an enlarged page enlarged. An unzoomed view
     * gets no saved state and is left as setCurrentPage shows it.
     */
    public static void refreshCurrentPage(NewspaperView view) {
        BaseRenderView.ViewState renderViewState;
        if (view.renderView.isZoomed()) {
            renderViewState = view.renderView.getRenderViewState();
        } else {
            renderViewState = null;
        }
        BaseRenderView currentView = view.renderView;
        LibraryIssue libraryIssue = view.issue;
        currentView.setCurrentPage(libraryIssue.layout.getPage(libraryIssue.currentPage), true);
        if (renderViewState != null) {
            view.renderView.restoreState(renderViewState);
        }
        view.tooltip.show(4000L);
    }

    /**
     * Hiding is allowed only when all of these hold: full-screen mode is on, no tooltip popup is
     * showing, the text flow is not VISIBLE (visibility 0) and the page slider is closed. Any
     * single one failing keeps the controls up.
     */
    public static boolean canAutoHideControls(NewspaperView view) {
        Tooltip currentTooltip = view.tooltip;
        boolean result = false;
        if ((currentTooltip == null || !currentTooltip.popup.isShowing()) && view.userSettings.fullScreen) {
            SmartFlowView flow = view.smartFlowView;
            if (flow == null || flow.getVisibility() != 0) {
                PageSliderView slider = view.pageSlider;
                if (slider == null || !slider.state.opened) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The preload subscription goes into layoutDisposables, so release cancels it. Without a
     * loaded layout nothing is started.
     */
    public static void preloadLayout(NewspaperView view) {
        IssueLayout layout = view.issue.layout;
        if (layout != null) {
            view.layoutDisposables.add(layout.preloadImages());
        }
    }

    /**
     * Wires the text flow to this issue once; later calls do nothing unless force is true, as on a
     * forced layout reload. A native flow first gets a new NativeFlowAdapter over the issue's
     * article list. The search results view, if it was inflated, is attached the same way in
     * Search mode. Both views share smartFlowViewModel and the PDF controller, and nothing happens
     * while smartFlowView is null.
     */
    public static void initSmartFlow(NewspaperView view, boolean force) {
        if (!view.smartFlowInitialized || force) {
            SmartFlowView flowView = view.smartFlowView;
            if (flowView != null) {
                if (flowView instanceof NativeSmartFlow) {
                    NativeSmartFlow flow = (NativeSmartFlow) flowView;
                    LibraryIssue libraryIssue = view.issue;
                    Service service = ServiceLocator.instance.getServiceManager().getService(libraryIssue.getServiceName());
                    flow.adapter = new NativeFlowAdapter(new ArticleListSource(service, libraryIssue.layout),
                            flow.layoutProvider, flow.fontSettings, flow.itemListener, ArticleViewState.Mode.SmartFlow,
                            true, null);
                }
                view.smartFlowView.setListener(new SmartFlowEventsListener(view));
                view.smartFlowView.setPdfController(view.pdfController);
                view.smartFlowView.attach(ArticleViewState.Mode.SmartFlow,
                        view.findViewById(R.id.newspaperview_window_content),
                        new IssueArticleSource(view.issue), view, view.smartFlowViewModel);
                view.smartFlowInitialized = true;
                SmartFlowView searchView = view.searchResultsView;
                if (searchView != null) {
                    searchView.setListener(new SearchFlowEventsListener(view));
                    view.searchResultsView.setPdfController(view.pdfController);
                    view.searchResultsView.attach(ArticleViewState.Mode.Search,
                            view.findViewById(R.id.newspaperview_window_content),
                            new IssueArticleSource(view.issue), view, view.smartFlowViewModel);
                }
            }
        }
    }

    /**
     * Runs once, after the first layout pass that follows a configuration change. An open action
     * menu is dismissed and ReopenMenuRunnable is posted 250 ms later. orientationChanging
     * brackets applyPageMode so updateMedia keeps the players on the current page. While the
     * drawer layout is shown, ReopenDrawerRunnable is posted after 250 ms too, and the panel
     * position is synced last.
     */
    public static void onLayoutAfterConfigurationChange(NewspaperView view) {
        ListPopupWindow menu = view.actionMenu;
        if (menu != null && menu.isShowing()) {
            view.actionMenu.dismiss();
            view.actionMenu = null;
            AndroidUtils.getMainHandler().postDelayed(new ReopenMenuRunnable(view), 250L);
        }
        view.orientationChanging = true;
        view.applyPageMode();
        view.orientationChanging = false;
        view.tooltip.show(1000L);
        if (view.drawerLayout.isShown()) {
            AndroidUtils.getMainHandler().postDelayed(new ReopenDrawerRunnable(view), 250L);
        }
        view.updateNavigationPanelPosition();
    }

    /**
     * Sets bookmarkId on each article that getArticles returns for the id. With notify the text
     * flow is told by a script: bookmark "b1" on article 42 gives { bookmark:{artid:42,
     * bookmarkId:'b1', action:'added'}}, and a null bookmark gives bookmarkId:null with action
     * 'removed'. SmartFlowListener passes notify false because the change came from the flow.
     */
    public static void updateBookmark(NewspaperView view, String articleId, String bookmarkId, boolean notify) {
        IssueLayout layout = view.issue.layout;
        if (layout != null) {
            for (Article article : layout.getArticles(articleId)) {
                article.bookmarkId = bookmarkId;
                if (notify) {
                    SmartFlowView flow = view.smartFlowView;
                    if (flow != null) {
                        flow.runScript(String.format("{ bookmark:{artid:%s, bookmarkId:%s, action:'%s'}}", article.getId(),
                                bookmarkId == null ? "null" : String.format("'%s'", bookmarkId),
                                bookmarkId == null ? "removed" : "added"));
                    }
                }
            }
        }
    }

    /**
     * Width given to the side panel ViewStub in onCreate, from a dimension resource. It is 0 when
     * the app configuration turns the panel off.
     */
    public static int getNavigationPanelWidth() {
        return isNavigationPanelEnabled()
                ? ServiceLocator.instance.context.getResources()
                .getDimensionPixelOffset(R.dimen.newspaper_view_navigation_panel_width)
                : 0;
    }

    public static boolean isNavigationPanelEnabled() {
        return ServiceLocator.instance.getAppConfiguration().pageView.navigationPanel;
    }

    /**
     * Flips the favorite flag locally and refreshes the controls first, so the button changes at
     * once, then sends the new value on the io scheduler. Clearing favoriteDisposables first
     * disposes an earlier update still in flight, so rapid taps leave only the latest request.
     * Nothing happens until the title has loaded.
     */
    public final void toggleFavorite() {
        favoriteDisposables.clear();
        NewspaperTitle title = newspaperTitle;
        if (title != null) {
            title.favorite ^= true;
            updateControls();
            favoriteDisposables.add(new FavoritesUpdater()
                    .setFavorite(serviceManager.findService(issue.getServiceName()), issue.getCid(), newspaperTitle.favorite)
                    .subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * Runs from finish and again from onDestroy. It cancels pending subscriptions and hide
     * callbacks, drops the layout from the issue and releases the PDF controller and action
     * dialog. Both are nulled afterwards, so the second call skips them. resumeDisposables is left
     * to onPause.
     */
    public final void release() {
        issueDatesLoader.clear();
        favoriteDisposables.clear();
        readingStateDisposables.clear();
        layoutDisposables.clear();
        AndroidUtils.getMainHandler().removeCallbacks(hideControlsRunnable);
        Tooltip currentTooltip = tooltip;
        if (currentTooltip != null) {
            AndroidUtils.getMainHandler().removeCallbacks(currentTooltip.hideRunnable);
        }
        LibraryIssue libraryIssue = issue;
        if (libraryIssue != null) {
            libraryIssue.layout = null;
        }
        PdfDocumentController controller = pdfController;
        if (controller != null) {
            controller.release();
            pdfController = null;
        }
        ActionDialog dialog = actionDialog;
        if (dialog != null) {
            dialog.destroy();
            actionDialog = null;
        }
    }

    /**
     * Portrait (orientation 1) always shows a single page and hides the double-page toggle. In
     * landscape the toggle is shown and the mode is chosen in this order: single if forced for the
     * title; double if wideSpread; otherwise double on tablets or when double is forced, else
     * single. For example, a phone in landscape with a narrow spread and nothing forced gets a
     * single page.
     */
    public final void applyPageMode() {
        if (isFinishing()) {
            return;
        }
        if (getResources().getConfiguration().orientation == 1) {
            showSinglePage();
            pageViewToolbar.setDoublePageVisibility(false);
        } else {
            pageViewToolbar.setDoublePageVisibility(true);
            LibraryIssue libraryIssue = issue;
            if (libraryIssue != null && userSettings.isSinglePageForced(libraryIssue.getCid())) {
                showSinglePage();
            } else if (!wideSpread) {
                LibraryIssue current = issue;
                if ((current == null || !userSettings.isDoublePageForced(current.getCid())) && !AndroidUtils.isTablet()) {
                    showSinglePage();
                } else {
                    showDoublePage();
                }
            } else {
                showDoublePage();
            }
        }
        pageModeApplied = true;
    }

    /**
     * Dismisses the popup when there is one. On phones it also closes the navigation drawer;
     * tablets keep their side panel open.
     */
    public final void dismissMenu(ListPopupWindow popup) {
        if (popup != null) {
            popup.dismiss();
        }
        if (!AndroidUtils.isTablet()) {
            setNavigationOpened(false);
        }
    }

    /**
     * Loads the issue layout (force asks for a reload) and finishes setting up the reader on the
     * main thread. Errors only reach the crash reporter and the log, so the loading view stays up
     * after a failure. The subscription lives in layoutDisposables, which release clears.
     */
    public final void loadLayout(final boolean force) {
        layoutDisposables.add(issue.loadLayout(force).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                IssueLayout loadedLayout = (IssueLayout) o;
                if (!NewspaperView.this.isFinishing()) {
                    // wideSpread test, run only for issues with more than two pages: the spread of
                    // pages 2 and 3 is scaled to the short side of the render view. Example: a
                    // 1000x800 view with pages of 900x1200 gives 800/1200*1800 = 1200, above
                    // 0.7*1000 = 700, so wideSpread is true.
                    if (NewspaperView.this.issue.getPageCount() > 2) {
                        int longSide = NewspaperView.this.renderView.getHeight() > NewspaperView.this.renderView.getWidth()
                                ? NewspaperView.this.renderView.getHeight() : NewspaperView.this.renderView.getWidth();
                        int spreadWidth = (int) ((NewspaperView.this.renderView.getHeight() < NewspaperView.this.renderView.getWidth()
                                ? NewspaperView.this.renderView.getHeight() : NewspaperView.this.renderView.getWidth()) * 1.0F
                                / NewspaperView.this.issue.layout.getPage(2).size.height
                                * (NewspaperView.this.issue.layout.getPage(2).size.width + NewspaperView.this.issue.layout.getPage(3).size.width));
                        NewspaperView.this.wideSpread = spreadWidth > longSide * 0.7;
                    }
                    LibraryIssue libraryIssue = NewspaperView.this.issue;
                    // A layout without pages counts as a damaged issue: the else branch shows the
                    // error and closes the reader.
                    if (libraryIssue != null && libraryIssue.getPageCount() > 0) {
                        NewspaperView.preloadLayout(NewspaperView.this);
                        NewspaperView view = NewspaperView.this;
                        // Read, then cleared at once, so only this first successful load calls
                        // applyPageMode further down.
                        boolean firstLayout = view.firstLayout;
                        view.firstLayout = false;
                        // GONE, so the loading indicator takes no space once pages exist.
                        view.loadingView.setVisibility(View.GONE);
                        // Launch extras can choose the start page or an article. A page_number
                        // that does not parse keeps the current page. An article id overrides the
                        // page with the article's page and opens the article 100 ms later through
                        // the render view's handler.
                        Bundle extras = NewspaperView.this.getIntent().getExtras();
                        if (extras != null) {
                            if (extras.containsKey("page_number")) {
                                try {
                                    NewspaperView.this.currentPage = Integer.parseInt(extras.getString("page_number"));
                                } catch (Exception e) {
                                    // an invalid page number keeps the current page
                                }
                            }
                            if (extras.containsKey("article_id")) {
                                Article article = NewspaperView.this.issue.layout.getArticle(extras.getString("article_id"));
                                if (article != null) {
                                    NewspaperView activity = NewspaperView.this;
                                    activity.currentPage = article.page.number;
                                    activity.renderView.getHandler().postDelayed(new OpenArticleRunnable(activity, false, article), 100L);
                                }
                            }
                        }
                        // Only the first layout sets the page mode; the wideSpread value computed
                        // above feeds into it.
                        if (firstLayout) {
                            NewspaperView.this.applyPageMode();
                        }
                        IssueLayout layout = NewspaperView.this.issue.layout;
                        // With articles present, reading state is fetched in the background only
                        // when online and isAuthorized() is false. That is the same condition
                        // under which saveReadingState does not fall back to local-only saving.
                        if (layout != null && layout.hasArticles()) {
                            if (AndroidUtils.isNetworkAvailable() && !NewspaperView.this.authManager.isAuthorized()) {
                                CompositeDisposable disposables = NewspaperView.this.layoutDisposables;
                                ReadingStateCallable callable = new ReadingStateCallable(NewspaperView.this);
                                disposables.add(Single.fromCallable(callable).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ReadingStateConsumer(NewspaperView.this, loadedLayout)));
                            }
                            // Radio availability is looked up only when the issue supports radio
                            // and the user has not hidden it. RadioAvailabilityConsumer runs on
                            // success only, and onErrorComplete swallows any failure.
                            if (NewspaperView.this.issue.isRadioSupported() && !NewspaperView.this.userSettings.isRadioHidden()) {
                                NewspaperView activity = NewspaperView.this;
                                CompositeDisposable disposables = activity.layoutDisposables;
                                Single radio = RadioLoader.load(activity.issue.getCid(), activity.issue.getIssueDate(),
                                        activity.serviceManager.getService(activity.issue.getServiceName()))
                                        .doOnSuccess(new RadioAvailabilityConsumer(activity));
                                disposables.add(Completable.fromSingle(radio).onErrorComplete().subscribe());
                            }
                            // The text flow is set up in both branches; only the action dialog's
                            // smartFlowAvailable option depends on whether the layout has
                            // articles.
                            NewspaperView.initSmartFlow(NewspaperView.this, force);
                            NewspaperView.this.actionDialog.getOptions().smartFlowAvailable = true;
                            NewspaperView.this.actionDialog.update();
                        } else {
                            NewspaperView.this.actionDialog.getOptions().smartFlowAvailable = false;
                            NewspaperView.this.actionDialog.update();
                            NewspaperView.initSmartFlow(NewspaperView.this, force);
                        }
                        NewspaperView activity = NewspaperView.this;
                        // Both sliders get the issue, and the compact one is opened. Any pending
                        // articleToOpen is opened in the text flow before one shared
                        // LayoutPageSelectedListener is installed on both sliders.
                        if (activity.pageSlider != null) {
                            PageSliderView compactSlider = activity.pageSliderCompact;
                            if (compactSlider != null) {
                                compactSlider.setIssue(activity.issue);
                                NewspaperView.this.pageSliderCompact.setOpened(true);
                            }
                            NewspaperView target = NewspaperView.this;
                            target.pageSlider.setIssue(target.issue);
                            LayoutPageSelectedListener listener = new LayoutPageSelectedListener(NewspaperView.this);
                            if (!TextUtils.isEmpty(NewspaperView.this.articleToOpen)) {
                                NewspaperView source = NewspaperView.this;
                                Article article = source.issue.layout.getArticle(source.articleToOpen);
                                if (article != null) {
                                    NewspaperView.this.openSmartFlow(article);
                                }
                            }
                            NewspaperView source = NewspaperView.this;
                            source.pageSlider.pageSelectionListener = listener;
                            PageSliderView compact = source.pageSliderCompact;
                            if (compact != null) {
                                compact.pageSelectionListener = listener;
                            }
                        }
                        // The tooltip is shown, any pending hide is cancelled and
                        // initialHideRunnable is posted for 2 s later, so the controls hide on
                        // their own after the pages appear. A forced reload also invalidates the
                        // render view so it redraws with the new layout.
                        if (!NewspaperView.this.isFinishing()) {
                            NewspaperView.this.tooltip.show(0L);
                            AndroidUtils.getMainHandler().removeCallbacks(NewspaperView.this.hideControlsRunnable);
                            AndroidUtils.getMainHandler().postDelayed(NewspaperView.this.initialHideRunnable, 2000L);
                            NewspaperView.this.tooltip.show(4000L);
                            if (force) {
                                NewspaperView.this.renderView.postInvalidate();
                            }
                            NewspaperView.this.updateControls();
                        }
                    } else {
                        NewspaperView.this.showCorruptedIssueError();
                    }
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable error = (Throwable) o;
                NewspaperView.this.crashReporter.report(error);
                AppLog.error("LoadLayout", error);
            }
        }));
    }

    /**
     * Shows a short toast (duration 0 is Toast.LENGTH_SHORT), returns result code 1 to the caller
     * and closes. onActivityResult handles result 1 for request 1 the same way: it passes the code
     * on and finishes.
     */
    public final void showCorruptedIssueError() {
        Toast.makeText(this, getString(R.string.error_missing_or_corrupted_files), 0).show();
        setResult(1);
        finish();
    }

    /**
     * Returns the page view inside the switcher's visible child through getCurrent(); without a
     * switcher it falls back to renderView. It returns null when the switcher shows no child.
     */
    public final BaseRenderView getCurrentRenderView() {
        ViewSwitcher switcher = viewSwitcher;
        if (switcher != null) {
            NewspaperRenderView currentView = (NewspaperRenderView) switcher.getCurrentView();
            return currentView != null ? currentView.getCurrent() : null;
        }
        return renderView;
    }

    /**
     * Maps the 1-based issue.currentPage to list index currentPage - 1, so page 3 is index 2.
     * Returns null when there is no issue, no layout or no page list.
     */
    public final Page getCurrentPageModel() {
        LibraryIssue libraryIssue = issue;
        if (libraryIssue == null) {
            return null;
        }
        IssueLayout layout = libraryIssue.layout;
        if (layout != null && layout.getPages() != null) {
            return (Page) layout.getPages().get(issue.currentPage - 1);
        }
        return null;
    }

    public final BaseDialogController getTopDialogController() {
        // Dialogs are pushed on the router above its root controller. The top entry is the dialog
        // that receives results, keys and permission callbacks; other screens there (sign-in,
        // subscriptions) take theirs through the router.
        if (router.getBackstackSize() > 1) {
            List<RouterTransaction> backstack = router.getBackstack();
            int index = router.getBackstackSize() - 1;
            Controller top = backstack.get(index).controller();
            // Only a BaseDialogController on top counts; any other kind of controller there gives
            // null.
            return top instanceof BaseDialogController ? (BaseDialogController) top : null;
        }
        return null;
    }

    /**
     * Acts only in full-screen mode. It then hides the controls and moves focus to the render
     * view; direction 130 is View.FOCUS_DOWN.
     */
    public final void hideControls() {
        if (userSettings.fullScreen) {
            setControlsVisible(false);
            View view = renderView;
            if (view != null) {
                view.requestFocus(130);
            }
        }
    }

    /**
     * Each call starts a fresh PageReadingMap for the issue, put into the session after reset. It
     * is filled with the render view's current entries and flushed. If collecting entries fails,
     * the error is printed and the flush still runs with whatever was added.
     */
    public final void updateReadingMap() {
        ReadingMapSession session = readingMapSession;
        PageReadingMap readingMap = new PageReadingMap(issue.getId());
        session.reset();
        session.data = readingMap;
        BaseRenderView view = renderView;
        if (view != null) {
            try {
                PageReadingMap data = (PageReadingMap) readingMapSession.data;
                PageReadingMap.Entry[] renderViewReadingMapData = view.getRenderViewReadingMapData();
                Collections.addAll(data.entries, renderViewReadingMapData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        readingMapSession.flush();
    }

    /**
     * Prepares whichever render view is current. It runs from onCreate and after each switch
     * between single and double page. The PDF controller goes to both switcher children only once.
     * In portrait (orientation 1) a current double-page view makes the switcher flip to its other
     * child. Listeners are installed again on every call, and outside full screen the view is
     * padded by the content insets.
     */
    public final void setupRenderView() {
        if (!pdfControllerAttached) {
            ((NewspaperRenderView) viewSwitcher.getChildAt(0)).setPdfDocumentController(pdfController);
            ((NewspaperRenderView) viewSwitcher.getChildAt(1)).setPdfDocumentController(pdfController);
        }
        renderView = getCurrentRenderView();
        pdfControllerAttached = true;
        Configuration configuration = getResources().getConfiguration();
        ViewSwitcher switcher = viewSwitcher;
        if (switcher != null && renderView instanceof DoublePageNewspaperView && configuration.orientation == 1) {
            switcher.showNext();
            renderView = getCurrentRenderView();
        }
        renderView.setPdf(pdfController != null);
        renderView.init();
        renderView.setBackgroundColor(issue.backgroundColor);
        renderView.setRightToLeftOrientation(rightToLeft);
        renderView.setController(pdfController);
        renderView.setReadingMapListener(new BaseRenderView.ReadingMapListener() {
            @Override
            public void onReadingMapChanged() {
                NewspaperView.this.updateReadingMap();
            }
        });
        renderView.setListener(new RenderViewListener());
        if (!userSettings.fullScreen) {
            renderView.setPaddingTop(ContentInsets.getTop(), ContentInsets.getBottom());
        }
        renderView.setVisibility(View.VISIBLE);
    }

    /**
     * With the text flow visible, navigation is allowed only on phones. Otherwise it is allowed
     * while the page slider is closed.
     */
    public final boolean canShowNavigation() {
        SmartFlowView flow = this.smartFlowView;
        if (flow != null && flow.getVisibility() == 0) {
            return !AndroidUtils.isTablet();
        }
        return !pageSlider.state.opened;
    }

    public final boolean isSinglePageMode() {
        BaseRenderView view = renderView;
        return view != null && view.isSinglePage();
    }

    public final boolean isFullScreenMode() {
        return userSettings.fullScreen;
    }

    /**
     * Hides the controls, then moves only if the page is not already in one of the displayed
     * boxes. For example, choosing page 5 while the 4-5 spread is shown only syncs the panel. The
     * page shown is issue.currentPage rather than the argument, so the issue must already hold the
     * new page.
     */
    public final void showSelectedPage(int page) {
        hideControls();
        BaseRenderView view = getCurrentRenderView();
        boolean visible = false;
        if (view != null) {
            for (PageBox box : view.getDisplayBox().getBoxes()) {
                if (box != null) {
                    Page boxPage = box.page;
                    if (boxPage != null && boxPage.number == page) {
                        visible = true;
                        break;
                    }
                }
            }
        }
        if (!visible) {
            // The render listener is set to null during the jump, so the render view has no
            // listener to call while it moves. The steps below do the updates by hand. The finally
            // block puts the listener back, even on the early return when no layout is loaded.
            BaseRenderView.Listener listener = renderView.getListener();
            renderView.setListener(null);
            try {
                LibraryIssue libraryIssue = issue;
                int issuePage = currentPage = libraryIssue.currentPage;
                IssueLayout layout = libraryIssue.layout;
                if (layout == null) {
                    return;
                }
                renderView.setCurrentPage(layout.getPage(issuePage));
                SmartFlowView flow = this.smartFlowView;
                if (flow != null) {
                    flow.reload(false);
                }
                updateMedia();
                pageViewToolbar.setDoublePageSelected(!isSinglePageMode());
                updateReadingMap();
                saveReadingState();
            } finally {
                renderView.setListener(listener);
            }
        }
        updateNavigationPanelPosition();
    }

    /**
     * Keeps the tablet side panel's scroll in step with the render view's horizontal position.
     * Auto scroll is off only on the unzoomed double-page cover (page 1). For pages 1 and 2 in
     * unzoomed double-page mode the panel goes to an absolute fraction of its max width, measured
     * from an edge of the neighbouring page box. In every other case it moves by the change in x
     * since the last call.
     */
    public final void updateNavigationPanelPosition() {
        updateDrawerLock();
        if (navigationPanel != null) {
            if (!canShowNavigation()) {
                return;
            }
            BaseRenderView view = getCurrentRenderView();
            if (view == null) {
                return;
            }
            boolean zoomed = view.isZoomed();
            int direction = 1;
            boolean autoScroll;
            if (!zoomed && !view.isSinglePage() && currentPage == 1) {
                autoScroll = false;
            } else {
                autoScroll = true;
            }
            navigationPanel.setAutoScrollEnabled(autoScroll);
            float x = getCurrentRenderView().getX();
            int page = currentPage;
            if ((page == 1 || page == 2) && !view.isSinglePage() && !view.isZoomed()) {
                // Not single page and not zoomed here means the double-page view, which this cast
                // needs.
                DoublePageNewspaperView doublePageView = (DoublePageNewspaperView) view;
                int shownPage = currentPage;
                if (shownPage == 2) {
                    if (rightToLeft) {
                        float siblingNextX = doublePageView.getSiblingNextX();
                        x = doublePageView.getSiblingNextWidth() + siblingNextX;
                    } else {
                        x = doublePageView.getSiblingPrevX();
                    }
                } else if (shownPage == 1 && rightToLeft) {
                    x = doublePageView.getDisplayBoxXRight();
                }
                // Right to left measures from the right edge: with width 1000 and x = 720, the
                // position is 280/560 = 0.5 for a max width of 560. Left to right subtracts
                // pageOffset first: x = 300 with pageOffset 20 gives 280/560 = 0.5.
                if (rightToLeft) {
                    navigationPanel.scrollToPosition((view.getWidth() - x) / navigationPanel.getMaxWidth());
                } else {
                    x -= (float) BaseRenderView.pageOffset;
                    NewspaperViewNavigationPanel panel = navigationPanel;
                    panel.scrollToPosition(x / panel.getMaxWidth());
                }
                lastRenderX = x;
                return;
            }
            if (lastRenderX == null) {
                lastRenderX = BaseRenderView.pageOffset + x;
            }
            // The delta is mirrored for right-to-left issues. The panel moves with the page.
            float sign = rightToLeft ? -1 : direction;
            float delta = (x - lastRenderX) * sign;
            float offset = delta;
            navigationPanel.scrollByOffset(offset);
            lastRenderX = x;
        }
    }

    /**
     * Picks where the radio starts. Past page 1, it uses the current page's first article when the
     * page has articles. Otherwise, in double-page mode before the last page, it uses the next
     * page's first article. If neither applies, or no layout is loaded, the bundle has no
     * issue_article_id and the radio gets only the issue.
     */
    public final void openRadio() {
        Bundle bundle = navigation.buildRadioArgs(issue.getTitle(), issue.getCid(), issue.getIssueDateString(),
                issue.getServiceName(), true);
        LibraryIssue libraryIssue = issue;
        IssueLayout layout = libraryIssue.layout;
        if (layout != null) {
            List<Article> articles = layout.getPage(libraryIssue.currentPage).articles;
            if (articles != null && articles.size() > 0 && issue.currentPage > 1) {
                bundle.putString("issue_article_id", articles.get(0).getIssueArticleId());
            } else {
                LibraryIssue current = issue;
                if (current.currentPage < current.getPageCount() && !isSinglePageMode()) {
                    LibraryIssue next = issue;
                    List<Article> nextArticles = next.layout.getPage(next.currentPage + 1).articles;
                    if (nextArticles != null && nextArticles.size() > 0) {
                        bundle.putString("issue_article_id", nextArticles.get(0).getIssueArticleId());
                    }
                }
            }
        }
        analytics.trackRadioOpened(this, NewspaperTitle.from(issue));
        navigation.showRadio(router, bundle, 3);
    }

    /**
     * Drops players that no longer belong on screen: each active player is detached from
     * contentView and the set is emptied. During an orientation change, players on the current
     * page are refreshed instead, and the set is left as it is.
     */
    public final void updateMedia() {
        Set<MediaItem> set = activeMedia;
        if (set != null && set.size() > 0) {
            for (MediaItem media : activeMedia) {
                if (orientationChanging && media.pageNumber == currentPage) {
                    media.refresh();
                    continue;
                }
                media.detach(contentView);
            }
            if (!orientationChanging) {
                activeMedia.clear();
            }
        }
    }

    /**
     * Cancels both pending hides so the controls stay while the dialog is open. The dialog is
     * anchored to the given view, or to the drawer panel's More view. Its position is the anchor's
     * screen x and its y minus half its height, so a 48 px button at y = 900 gives y = 876. Any
     * failure is printed and reported.
     */
    public final void showActionDialog(final View anchor) {
        try {
            AndroidUtils.getMainHandler().removeCallbacks(hideControlsRunnable);
            AndroidUtils.getMainHandler().removeCallbacks(initialHideRunnable);
            View anchorView;
            if (anchor != null) {
                anchorView = anchor;
            } else {
                anchorView = drawerPanel.getMoreView();
            }
            SmartFlowView flow = this.smartFlowView;
            String imageServerUrl = flow != null && flow.getImageServer() != null
                    ? this.smartFlowView.getImageServer().getBaseUrl() : null;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // onListen starts the radio. onMore builds the action menu again on each call: a
            // font-size item first when the text flow is VISIBLE, then the settings items from
            // fillActionMenu.
            actionDialog.setListener(new ActionDialogListener() {
                @Override
                public void onListen() {
                    NewspaperView.this.openRadio();
                }

                @Override
                public void onMore() {
                    NewspaperView view = NewspaperView.this;
                    View menuAnchor = anchor;
                    try {
                        if (menuAnchor == null) {
                            menuAnchor = view.drawerPanel.getMoreView();
                        }
                        ActionMenuPopup menu = view.actionMenu;
                        if (menu != null) {
                            menu.dismiss();
                        }
                        view.actionMenu = ActionMenuPopup.create(view);
                        ArrayList<ActionMenuItem> items = new ArrayList<>();
                        SmartFlowView smartFlow = view.smartFlowView;
                        if (smartFlow != null && smartFlow.getVisibility() == 0) {
                            items.add(new ActionMenuItem(0, R.drawable.am_font, view.getString(R.string.btn_font_size),
                                    null, new FontSizeMenuAction(view)));
                        }
                        view.fillActionMenu(view.actionMenu, items);
                        view.actionMenu.setAdapter(new ActionMenuAdapter(view, items));
                        ActionMenuPopup popup = view.actionMenu;
                        popup.setAnchorView(menuAnchor);
                        popup.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        view.crashReporter.report(new Throwable("NewspaperView.showActionDialog failed. " + e.getMessage()));
                    }
                }
            });
            actionDialog.setAnchor(null);
            // The &= can only clear this option: on phones it becomes false and stays false for
            // this dialog, while tablets keep the current value.
            actionDialog.getOptions().settingsVisible &= AndroidUtils.isTablet();
            actionDialog.show(location[0], location[1] - anchorView.getHeight() / 2, imageServerUrl, currentPage);
        } catch (Throwable e) {
            e.printStackTrace();
            crashReporter.report(new Throwable("NewspaperView.showActionDialog failed. " + e.getMessage()));
        }
    }

    /**
     * Switches to the text flow and records whether the page was zoomed. For a native flow with no
     * article, tablets open the current page's first article and return without a change when the
     * page has none, while phones show the flow with no article and reload it. Auto-hide is then
     * turned off. The native flow hides the controls and the other flow shows them, and the
     * opening is tracked as an article or a text view.
     */
    public void openSmartFlow(Article article) {
        if (issue.layout == null) {
            return;
        }
        zoomedBeforeSmartFlow = renderView.isZoomed();
        try {
            SmartFlowView flow = this.smartFlowView;
            if (flow instanceof NativeSmartFlow && article == null) {
                if (AndroidUtils.isTablet()) {
                    if (issue.layout.getPage(currentPage) == null || issue.layout.getPage(currentPage).articles == null
                            || issue.layout.getPage(currentPage).articles.size() <= 0) {
                        return;
                    }
                    this.smartFlowView.showArticle(issue.layout.getPage(currentPage).articles.get(0));
                } else {
                    this.smartFlowView.showArticle(null);
                    this.smartFlowView.reload(true);
                }
            } else {
                flow.showArticle(article);
            }
            autoHideAllowed = false;
            if (this.smartFlowView instanceof NativeSmartFlow) {
                setControlsVisible(false);
            } else {
                autoHideAllowed = false;
                setControlsVisible(true);
            }
            if (article != null) {
                analytics.trackArticleOpened(this, article);
            } else {
                analytics.trackTextViewOpened(this, issue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            String articleName = article != null && article.getHeadline() != null ? article.getHeadline().text : "null";
            crashReporter.report(new RuntimeException(e.toString() + " newspaper " + issue + " Article=" + articleName));
        }
    }

    /**
     * Pauses the reading map while the dialog is open, then shows the dialog for the article. Its
     * listener is tied to the article and the issue's current page.
     */
    public void showArticleActions(Article article) {
        if (!isFinishing()) {
            readingMapSession.pause();
            if (actionDialog != null) {
                int page = issue.currentPage;
                if (!isFinishing()) {
                    ActionDialog dialog = actionDialog;
                    if (dialog != null) {
                        dialog.setListener(new ArticleActionsListener(this, article, page));
                    }
                }
                actionDialog.showForArticle(article, null);
            }
        }
    }

    /**
     * Every touch cancels a pending hide, and a touch within the top 64 dp (scaled by density)
     * turns off automatic hiding. The side panel is marked as touched and not flinging until
     * ACTION_UP (1) or ACTION_CANCEL (3), when onTouchFinished runs. The event still goes on to
     * super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        AndroidUtils.getMainHandler().removeCallbacks(hideControlsRunnable);
        if (event.getY() <= AndroidUtils.density * 64.0F) {
            autoHideAllowed = false;
        }
        NewspaperViewNavigationPanel panel = navigationPanel;
        if (panel != null) {
            panel.flinging = false;
            panel.touching = true;
            int action = event.getAction();
            if (action == 1 || action == 3) {
                panel.touching = false;
                panel.onTouchFinished();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Dispatch on the media type's ordinal. Ordinal 1 pushes a gallery controller on the router
     * when there are resource ids. Ordinal 2 opens the media URL extended with the issue's cid and
     * date. Ordinals 0, 3 and 4 embed a player, and any other ordinal does nothing. Embedded media
     * must be PlayableMedia, as it is cast.
     */
    public final void openMedia(MediaItem media) {
        int ordinal = media.type.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                ArrayList<String> resourceIds = media.resourceIds;
                if (resourceIds != null && !resourceIds.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("resource_ids", resourceIds);
                    MediaGalleryController controller = new MediaGalleryController(bundle);
                    Router currentRouter = router;
                    RouterTransaction transaction = RouterTransaction.with(controller);
                    transaction.pushChangeHandler(ServiceLocator.instance.getNavigationController().getChangeHandler(true));
                    currentRouter.pushController(transaction);
                }
                return;
            }
            if (ordinal == 2) {
                navigation.openUrl(this, ServiceLocator.instance.richMediaLinks.extendRichMediaLink(media.url,
                        issue.getCid(), issue.getIssueDate()));
                return;
            }
            if (ordinal != 3 && ordinal != 4) {
                return;
            }
        }
        hideControls();
        if (activeMedia == null) {
            activeMedia = new HashSet<>();
        }
        // Each media item keeps its player once made. Player types 1 and 2 get a VideoWebView on
        // the embed URL with autoPlay forced on; other types get a VideoView sized to the media
        // frame. It is added at child index 1 of contentView, above the first child, and the
        // attached flag stops it being added twice.
        PlayableMedia playable = (PlayableMedia) media;
        playable.pageNumber = currentPage;
        ViewGroup group = contentView;
        if (!playable.attached) {
            if (playable.getPlayerType() != 1 && playable.getPlayerType() != 2) {
                if (playable.playerView == null) {
                    MediaFrame frame;
                    (playable.playerView = new VideoView(this, playable.autoPlay,
                            playable.type == MediaItem.Type.audio, playable.loop))
                            .setLayoutParams(new FrameLayout.LayoutParams((frame = playable.frame).width, frame.height));
                }
            } else if (playable.playerView == null) {
                playable.autoPlay = true;
                playable.playerView = new VideoWebView(this, group, playable.embedUrl, playable.autoPlay, playable.loop);
            }
            playable.playerView.load(playable.source);
            group.addView(playable.playerView, 1);
            playable.attached = true;
        }
        activeMedia.add(media);
    }

    /**
     * Tablets open or close the side panel if there is one. Phones use the drawer at Gravity.LEFT
     * (3), or Gravity.RIGHT (5) for right-to-left issues. The drawer opens only if it is not
     * already open, and closing closes every drawer.
     */
    public final void setNavigationOpened(boolean open) {
        if (AndroidUtils.isTablet()) {
            NewspaperViewNavigationPanel panel = navigationPanel;
            if (panel != null) {
                panel.setOpened(open);
            }
        } else {
            if (open) {
                int gravity = rightToLeft ? 5 : 3;
                if (!drawerLayout.isDrawerOpen(gravity)) {
                    drawerLayout.openDrawer(gravity);
                }
            } else {
                drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    public void finish() {
        // release runs before super.finish, so subscriptions and the PDF controller are freed as
        // soon as the reader closes rather than only in onDestroy.
        release();
        super.finish();
    }

    @TargetApi(19)
    public final void setSystemUiVisible(boolean visible) {
        // Outside full-screen mode the system UI flags are left as they are.
        if (isFullScreenMode()) {
            if (visible) {
                // stable layout that still draws behind the navigation bar
                getWindow().getDecorView().setSystemUiVisibility(1536);
            } else {
                // immersive sticky full screen
                getWindow().getDecorView().setSystemUiVisibility(5638);
            }
        }
    }

    @Override
    public Router getRouter() {
        return router;
    }

    /**
     * Switches to double pages and keeps any zoom state. A single-page current view is released
     * and the switcher flips. The page is then rounded down to the even left page of a spread,
     * with page 1 left as the cover: 5 becomes 4 and 4 stays 4. Without a switcher nothing
     * happens.
     */
    public final void showDoublePage() {
        if (!isFinishing() && viewSwitcher != null) {
            pageViewToolbar.setDoublePage(true);
            BaseRenderView.ViewState state = null;
            BaseRenderView view = getCurrentRenderView();
            if (view != null) {
                if (view.isZoomed()) {
                    state = view.getRenderViewState();
                }
                if (view.isSinglePage()) {
                    BaseRenderView current = renderView;
                    if (current != null) {
                        current.release();
                    }
                    viewSwitcher.showNext();
                }
            }
            setupRenderView();
            int page = currentPage;
            if (page > 1) {
                page = page / 2 * 2;
            }
            currentPage = page;
            IssueLayout layout = issue.layout;
            if (layout != null) {
                renderView.setCurrentPage(layout.getPage(page));
                if (state != null) {
                    renderView.restoreState(state);
                }
            }
            updateSearchHighlight();
        }
    }

    /**
     * Passes a result straight to onActivityResult, which hands it to the top dialog, the flows
     * and the action dialog before its own handling.
     */
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Switches to single page. The switcher flips when the current view is not a
     * SinglePageNewspaperView. A zoomed view's saved state decides the page, so the zoomed page
     * stays; otherwise a new state for currentPage is used. currentPage then follows the page in
     * that state before it is shown and restored.
     */
    public final void showSinglePage() {
        if (isFinishing()) {
            return;
        }
        pageViewToolbar.setDoublePage(false);
        BaseRenderView.ViewState state = null;
        if (viewSwitcher != null) {
            BaseRenderView view = getCurrentRenderView();
            if (view != null && view.isZoomed()) {
                state = view.getRenderViewState();
            }
            if (!(view instanceof SinglePageNewspaperView)) {
                BaseRenderView current = renderView;
                if (current != null) {
                    current.release();
                }
                viewSwitcher.showNext();
            }
        } else {
            BaseRenderView view = renderView;
            if (view != null && view.isZoomed()) {
                state = view.getRenderViewState();
            }
        }
        setupRenderView();
        IssueLayout layout = issue.layout;
        if (layout != null) {
            if (state == null || state.page == null) {
                state = new BaseRenderView.ViewState();
                state.page = layout.getPage(currentPage);
            }
            Page page = state.page;
            if (page != null) {
                currentPage = page.number;
            }
            renderView.setCurrentPage(page);
            renderView.restoreState(state);
        }
        updateSearchHighlight();
    }

    @Override
    public Router getDialogRouter() {
        return router;
    }

    /**
     * System bars follow the request only while the text flow is not VISIBLE; with the flow
     * visible they stay shown. The main toolbar uses the requested value. Tablets that show
     * controls schedule a hide after 3 s; in every other case the search view is closed when the
     * text flow is hidden. An open page slider keeps the page toolbar hidden whatever was asked.
     */
    public void setControlsVisible(boolean visible) {
        SmartFlowView flow = this.smartFlowView;
        if (flow != null && flow.getVisibility() != 0) {
            setSystemUiVisible(visible);
        } else {
            setSystemUiVisible(true);
        }
        toolbar.setVisibility(visible ? 0 : 8);
        if (!userSettings.highlightsInFullScreen) {
            View view = renderView;
            if (view != null) {
                view.postInvalidate();
            }
        }
        AndroidUtils.getMainHandler().removeCallbacks(hideControlsRunnable);
        if (AndroidUtils.isTablet() && visible) {
            AndroidUtils.getMainHandler().postDelayed(hideControlsRunnable, 3000L);
        } else {
            SmartFlowView smartFlow = this.smartFlowView;
            if (smartFlow == null || smartFlow.getVisibility() != 0) {
                SearchView search = searchView;
                if (search != null && search.isShowing()) {
                    searchView.hide();
                }
            }
        }
        PageSliderView slider = pageSlider;
        if (slider != null && slider.state.opened) {
            visible = false;
        }
        PageViewToolbar pageToolbar = pageViewToolbar;
        if (pageToolbar != null) {
            pageToolbar.setVisible(visible);
        }
        PageSliderView compactSlider = pageSliderCompact;
        if (compactSlider != null) {
            compactSlider.update();
        }
    }

    /**
     * Recomputes toolbars, panels and buttons from the current state. Page mode means the text
     * flow is not VISIBLE, and hasArticles needs a loaded layout with articles. Listen needs
     * articles and radio support, the text-flow switch needs articles, and disabled buttons are
     * tinted grey. The top toolbar shows only without the text flow and when navigation is
     * allowed; otherwise the drawer is closed. The download bar's bottom margin is 34 dp on
     * tablets with the slider open, else -6 dp.
     */
    public final void updateControls() {
        SmartFlowView flow = this.smartFlowView;
        boolean pageMode;
        if (flow != null && flow.getVisibility() == 0) {
            pageMode = false;
        } else {
            pageMode = true;
        }
        LibraryIssue libraryIssue = issue;
        IssueLayout layout;
        boolean hasArticles;
        if (libraryIssue != null && (layout = libraryIssue.layout) != null && layout.hasArticles()) {
            hasArticles = true;
        } else {
            hasArticles = false;
        }
        updatePanelActions(drawerPanel, pageMode, hasArticles);
        updatePanelActions(navigationPanel, pageMode, hasArticles);
        RelativeLayout toolbarLayout = pageViewToolbar;
        boolean radioSupported = issue.isRadioSupported();
        ImageView listenButton = toolbarLayout.findViewById(R.id.tools_listen);
        if (listenButton != null) {
            boolean listenEnabled;
            if (hasArticles && radioSupported) {
                listenEnabled = true;
            } else {
                listenEnabled = false;
            }
            listenButton.setEnabled(listenEnabled);
            listenButton.getDrawable()
                    .setTint(listenEnabled
                    ? ContextCompat.getColor(toolbarLayout.getContext(), R.color.white)
                    : ContextCompat.getColor(toolbarLayout.getContext(), R.color.grey_15));
        }
        ImageView smartFlowButton = toolbarLayout.findViewById(R.id.tools_switch_to_sf);
        if (smartFlowButton != null) {
            smartFlowButton.setEnabled(hasArticles);
            smartFlowButton.getDrawable()
                    .setTint(hasArticles
                    ? ContextCompat.getColor(toolbarLayout.getContext(), R.color.white)
                    : ContextCompat.getColor(toolbarLayout.getContext(), R.color.grey_15));
        }
        pageViewToolbar.setBottomVisibility(pageMode);
        PageViewToolbar pageToolbar = pageViewToolbar;
        SmartFlowView smartFlow = this.smartFlowView;
        pageToolbar.setTopVisibility(smartFlow != null && smartFlow.getVisibility() == 0 ? false : canShowNavigation());
        if (!canShowNavigation()) {
            setNavigationOpened(false);
        }
        if (pageMode && (!userSettings.fullScreen || !AndroidUtils.isTablet())) {
            pageViewToolbar.setVisible(true);
        }
        updateDrawerLock();
        // In double-page mode on page 1, once applyPageMode has run, the side panel is shown.
        if (canShowNavigation() && pageModeApplied && !isSinglePageMode()) {
            NewspaperViewNavigationPanel panel = navigationPanel;
            if (panel != null && currentPage == 1) {
                panel.show(true, 0);
            }
        }
        ((ViewGroup.MarginLayoutParams) downloadProgress.getLayoutParams()).bottomMargin = AndroidUtils.dpToPx(
                AndroidUtils.isTablet() && pageSlider.state.opened ? 34 : -6);
    }

    /**
     * Hides every action view, then turns on only what the state allows. Page and text view need
     * articles, radio needs radio support, and favorites need a loaded title, favorites enabled
     * and no unauthorized services. In text mode the HTML flow gets the Font action and the native
     * flow gets increase and decrease. More is always shown. A null panel is ignored.
     */
    public final void updatePanelActions(NewspaperViewNavigationPanel panel, boolean pageMode, boolean hasArticles) {
        if (panel == null) {
            return;
        }
        View[] actionViews = panel.actionViews;
        boolean favorite = false;
        for (View view : actionViews) {
            view.setVisibility(View.GONE);
        }
        panel.setActionVisibility(PageViewEvent.Action.PageView, hasArticles);
        panel.setActionVisibility(PageViewEvent.Action.TextView, hasArticles);
        panel.setActionVisibility(PageViewEvent.Action.Radio, issue.isRadioSupported());
        AppConfiguration configuration = appConfiguration;
        panel.setActionVisibility(PageViewEvent.Action.Favorites, newspaperTitle != null
                && configuration.reading.favoritesEnabled
                && ServiceLocator.instance.getServiceManager().getUnauthorizedServices().isEmpty());
        NewspaperTitle title = newspaperTitle;
        panel.setIsFavorite(title != null && title.favorite ? true : favorite);
        if (!pageMode) {
            SmartFlowView flow = this.smartFlowView;
            if (flow instanceof ArticleHtmlWebViewRoot) {
                panel.setActionVisibility(PageViewEvent.Action.Font, true);
            } else if (flow instanceof NativeSmartFlow) {
                panel.setActionVisibility(PageViewEvent.Action.FontIncrease, true);
                panel.setActionVisibility(PageViewEvent.Action.FontDecrease, true);
            }
        }
        panel.setActionVisibility(PageViewEvent.Action.More, true);
        panel.setPageMode(pageMode);
    }

    /**
     * Stores the count on each matching article. Unless the count came from the flow itself, it is
     * also pushed to the flow: article "a7" with 3 gives { commentsCounts:[ { artId:'a7', count:3
     * } ] }. The display box is then refreshed and redrawn so the page shows the new count.
     */
    public void updateCommentsCount(String articleId, int count, boolean fromSmartFlow) {
        IssueLayout layout = issue.layout;
        if (layout != null) {
            for (Article article : layout.getArticles(articleId)) {
                article.commentsCount = count;
                SmartFlowView flow = this.smartFlowView;
                if (flow != null && !fromSmartFlow) {
                    flow.runScript(String.format("{ commentsCounts:[ { artId:'%s', count:%d } ] }", article.getId(),
                            Integer.valueOf(count)));
                }
            }
            BaseRenderView view = getCurrentRenderView();
            if (view != null) {
                view.getDisplayBox().refresh();
                view.postInvalidate();
            }
        }
    }

    /**
     * localOnly is false only when online with isAuthorized() false. In every other case the save
     * is local, and it is skipped unless offline reading state is enabled. Sample issues and a
     * disabled reading-state option save nothing. The pages in the display boxes are marked read
     * by PageReadAction and, if present, by the flow. The two run one after the other on the io
     * scheduler.
     */
    public final void saveReadingState() {
        boolean online = AndroidUtils.isNetworkAvailable();
        int index = 0;
        boolean localOnly;
        if (online && !authManager.isAuthorized()) {
            localOnly = false;
        } else {
            localOnly = true;
        }
        if (localOnly && !appConfiguration.pageView.offlineReadingState) {
            return;
        }
        if (appConfiguration.reading.readingStateEnabled && !issue.sample) {
            ArrayList<Page> pages = new ArrayList<>();
            PageBox[] boxes = renderView.getDisplayBox().getBoxes();
            int length = boxes.length;
            for (; index < length; index++) {
                Page page = boxes[index] != null ? boxes[index].page : null;
                if (page != null) {
                    pages.add(page);
                }
            }
            ArrayList<Completable> completables = new ArrayList<>();
            LibraryIssue libraryIssue = issue;
            PageReadAction action = new PageReadAction(libraryIssue, localOnly, pages);
            completables.add(Completable.fromAction(action));
            SmartFlowView flow = this.smartFlowView;
            if (flow != null) {
                completables.add(flow.markPagesRead(pages));
            }
            readingStateDisposables.add(Completable.concat(completables).subscribeOn(Schedulers.io())
                    .subscribe(new ReadingStateSavedAction(this), Throwable::printStackTrace));
        }
    }

    /**
     * Progress is treated as a percentage: the bar is GONE (8) from 100 and VISIBLE (0) below.
     * With no issue nothing changes.
     */
    public final void updateDownloadProgress() {
        LibraryIssue libraryIssue = issue;
        if (libraryIssue != null) {
            int progress = libraryIssue.getDownloadProgress();
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress >= 100 ? 8 : 0);
        }
    }

    /**
     * Results go first to the top dialog controller, the text flow and the action dialog. Then by
     * request code: 511 with RESULT_OK (-1) closes the reader; 3 with result 3 opens the returned
     * article in the visible flow or highlights it on its page; 1 with result 1 passes the code on
     * and closes; 1 with RESULT_CANCELED (0) applies the returned page and article.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Controller controller = getTopDialogController();
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, intent);
        }
        SmartFlowView flow = this.smartFlowView;
        if (flow != null) {
            flow.onActivityResult(requestCode, resultCode, intent);
        }
        ActionDialog dialog = actionDialog;
        if (dialog != null) {
            dialog.onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode != 1) {
            if (requestCode != 3) {
                if (requestCode == 511 && -1 == resultCode) {
                    finish();
                }
            } else if (resultCode == 3) {
                IssueLayout layout = issue.layout;
                if (layout != null) {
                    Article article = layout.getArticle(intent.getStringExtra("article_id"));
                    if (article != null) {
                        SmartFlowView smartFlow = this.smartFlowView;
                        if (smartFlow != null && smartFlow.getVisibility() == 0) {
                            openSmartFlow(article);
                        } else {
                            renderView.setCurrentPage(article.page);
                            renderView.highlightArticle(article);
                        }
                    }
                }
            }
        } else if (resultCode != 0) {
            if (resultCode == 1) {
                setResult(resultCode);
                finish();
                return;
            }
        } else {
            if (intent != null) {
                int page = intent.getIntExtra("page_number", currentPage);
                // In double-page mode the page is rounded to the even left page: 7 becomes 6, and
                // page 1 is kept. Only a real change is written to the issue.
                if (page > 1 && !isSinglePageMode()) {
                    page -= page % 2;
                }
                if (page != currentPage) {
                    currentPage = page;
                    issue.setCurrentPage(page);
                }
            }
            Page page = getCurrentPageModel();
            // No issue, layout or page list means there is nothing to show, so the reader closes.
            if (page == null) {
                finish();
                return;
            }
            renderView.setCurrentPage(page);
            // A changed article-view setting needs a different flow layout, which only onCreate
            // picks. The activity is recreated and the returned article id travels in
            // pendingArticleId. Otherwise a returned article is opened 100 ms later.
            if (newArticleView != userSettings.isNewArticleView()) {
                if (intent != null) {
                    pendingArticleId = intent.getStringExtra("com.evsanor.pressreader.android.ArticleId");
                }
                recreate();
            } else if (intent != null && intent.hasExtra("com.evsanor.pressreader.android.ArticleId")) {
                Article article = issue.layout.getArticle(intent.getStringExtra("com.evsanor.pressreader.android.ArticleId"));
                renderView.getHandler().postDelayed(new OpenArticleRunnable(this, true, article), 100L);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The first step that applies handles back: a router with dialogs above its root, an open
     * drawer, an open page slider (which also hides controls in full screen), the visible text
     * flow, or active players that take the press and are removed. The default action comes last,
     * and its IllegalStateException is ignored. The finally block refreshes controls and the panel
     * unless finishing.
     */
    @Override
    public void onBackPressed() {
        try {
            int backstackSize = router.getBackstackSize();
            boolean notHandled = true;
            if (backstackSize <= 1 || !router.handleBack()) {
                if (drawerLayout.isDrawerOpen(rightToLeft ? 5 : 3)) {
                    drawerLayout.closeDrawers();
                } else {
                    PageSliderView slider = pageSlider;
                    if (slider != null && slider.state.opened) {
                        if (userSettings.fullScreen) {
                            hideControls();
                        }
                        pageSlider.setOpened(false);
                    } else {
                        SmartFlowView flow = this.smartFlowView;
                        if (flow != null && flow.getVisibility() == 0) {
                            this.smartFlowView.goBack();
                        } else {
                            Set<MediaItem> set = activeMedia;
                            if (set != null && set.size() > 0) {
                                Iterator<MediaItem> iterator = activeMedia.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().onBackPressed(contentView)) {
                                        iterator.remove();
                                        notHandled = false;
                                    }
                                }
                                if (notHandled) {
                                    try {
                                        super.onBackPressed();
                                    } catch (IllegalStateException e) {
                                        // ignored
                                    }
                                }
                            } else {
                                try {
                                    super.onBackPressed();
                                } catch (IllegalStateException e) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            if (!isFinishing()) {
                updateControls();
                updateNavigationPanelPosition();
            }
        }
    }

    /**
     * Each dialog controller in the backstack gets the new configuration. The reader's own update
     * waits for the render view's next global layout, so it works with the new sizes. The listener
     * removes itself and runs onLayoutAfterConfigurationChange once.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        for (RouterTransaction transaction : router.getBackstack()) {
            Controller controller = transaction.controller();
            if (controller instanceof BaseDialogController) {
                ((BaseDialogController) controller).onConfigurationChanged(configuration);
            }
        }
        renderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = NewspaperView.this.renderView;
                if (view != null) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    NewspaperView.onLayoutAfterConfigurationChange(NewspaperView.this);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // If no issue can be found, the damaged-issue error closes the reader before any content
        // view is set.
        super.onCreate(bundle);
        // The app component must exist before this activity starts; an unset component throws
        // UninitializedPropertyAccessException.
        AppComponent component = AppComponent.Holder.component;
        if (component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("component");
            throw null;
        }
        AppComponentImpl componentImpl = (AppComponentImpl) component;
        viewModelFactory = componentImpl.viewModelFactoryProvider.get();
        appConfiguration = componentImpl.appConfigurationProvider.get();
        // The view model gets its own new ViewModelStore, so it is not kept across recreation. The
        // text flow and the search results view share this instance.
        smartFlowViewModel = new ViewModelProvider(new ViewModelStore(), viewModelFactory).get(SmartFlowViewModel.class);
        articleToOpen = pendingArticleId;
        pendingArticleId = null;
        Bundle extras = getIntent().getExtras();
        // Issue lookup order: the saved current_issue_id, used only when the intent has no extras;
        // then issue_id; then a folder issue built from issue_folder, issue_mid and
        // issue_password.
        if (extras == null && bundle != null && bundle.getString("current_issue_id") != null) {
            issue = issueRepository.findById(bundle.getString("current_issue_id"));
        } else if (extras != null && extras.containsKey("issue_id")) {
            issue = issueRepository.findById(extras.getString("issue_id"));
        } else if (extras != null && extras.containsKey("issue_folder")) {
            (issue = new FolderIssue(extras.getString("issue_folder"), extras.getLong("issue_mid"))).password = extras.getString("issue_password");
        }
        if (issue == null) {
            showCorruptedIssueError();
            return;
        }
        SharedPreferences preferences = ServiceLocator.instance.getUserSettings().preferences;
        boolean landscape = true;
        // Screenshots are blocked with FLAG_SECURE when the screen_lock preference is on (default
        // true) and the issue's screenLock is non-zero. When screenLock is null, the title's cid
        // must be in secureTitles instead.
        if (preferences.getBoolean("screen_lock", true)) {
            Integer screenLock = issue.screenLock;
            if (screenLock == null
                    ? ServiceLocator.instance.getAppConfiguration().reading.secureTitles.contains(issue.getCid())
                    : screenLock != 0) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        AppLog.info("NewspaperView", "Issue=" + issue.getId() + " Title=" + issue.getTitle());
        setContentView(R.layout.newspaper_view);
        // Conductor restores the router from the saved bundle. EmptyRootController is set as root
        // only when none was restored, so dialogs pushed later sit above it and
        // getTopDialogController's size check works.
        if (!(router = Conductor.attachRouter(this,
                (ViewGroup) findViewById(R.id.dialog_viewcontroller_container),
                bundle)).hasRootController()) {
            router.setRoot(RouterTransaction.with(new EmptyRootController()));
        }
        if (extras != null && extras.containsKey("key_codes_file_path")) {
            KeyCodes.load(new File(extras.getString("key_codes_file_path")));
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        LibraryIssue openedIssue = issue;
        // The first open of an issue adds it to recent issues and posts a repository change event.
        // An IS_OPENED state event is posted on every create.
        if (!openedIssue.opened) {
            openedIssue.opened = true;
            RecentIssues.add(openedIssue);
            RxBus bus = RxBus.instance;
            IssueRepository.ChangedEvent changedEvent = new IssueRepository.ChangedEvent();
            bus.events.onNext(changedEvent);
        }
        RxBus bus = RxBus.instance;
        IssueStateEvent stateEvent = new IssueStateEvent(issue, IssueStateEvent.State.IS_OPENED);
        bus.events.onNext(stateEvent);
        titleText = issue.getTitle();
        if (extras != null && extras.containsKey("my_library_text")) {
            titleText = extras.getString("my_library_text");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        currentPage = issue.currentPage;
        Service defaultService = ServiceLocator.instance.getServiceManager().getDefaultService();
        LibraryIssue currentIssue = issue;
        Service service = currentIssue != null
                ? ServiceLocator.instance.getServiceManager().getService(currentIssue.getServiceName()) : defaultService;
        ArticleActionDialog dialog;
        if (currentIssue != null) {
            dialog = new ArticleActionDialog(this, null, currentIssue.getKey(), service, ArticleActions.createFor(currentIssue, service));
        } else {
            dialog = new ArticleActionDialog(this, null, null, service, null);
        }
        dialog.article = null;
        actionDialog = dialog;
        dialog.options.smartFlowAvailable = true;
        dialog.getOptions().printVisible = false;
        analytics.trackIssueOpened(this, issue);
        PageStatsStore stats = this.pageStats;
        IssueKey issueKey = issue.getKey();
        stats.get(issueKey).subscribe(new IssueOpenConsumer(issueKey), Throwable::printStackTrace);
        UserSettings settings = ServiceLocator.instance.getUserSettings();
        // Counts issue opens in state preferences. The tenth-open event is tracked once, and the
        // issue_10_opens flag stops it from firing again.
        int opensCount = settings.statePreferences.getInt("issue_opens_count", 0) + 1;
        settings.statePreferences.edit().putInt("issue_opens_count", opensCount).apply();
        if (opensCount >= 10 && !settings.statePreferences.getBoolean("issue_10_opens", false)) {
            analytics.trackTenthIssueOpen();
            settings.statePreferences.edit().putBoolean("issue_10_opens", true).apply();
        }
        pageViewToolbar = findViewById(R.id.pageViewToolbar);
        windowView = findViewById(R.id.newspaperview_window);
        contentView = findViewById(R.id.newspaperview_window_content);
        viewSwitcher = findViewById(R.id.newspaper_view_switcher);
        downloadProgress = findViewById(R.id.progressBarDownload);
        loadingView = findViewById(R.id.progress_bar);
        pageSlider = findViewById(R.id.pageSlider);
        pageSliderCompact = findViewById(R.id.pageSliderCompact);
        favoriteButton = findViewById(R.id.favourite);
        ViewStub stub = findViewById(R.id.viewStubNavigationPanel);
        stub.getLayoutParams().width = getNavigationPanelWidth();
        boolean tablet = AndroidUtils.isTablet();
        int rightGravity = 5;
        // Tablets inflate the side panel from its stub when it is enabled, at Gravity.RIGHT (5)
        // for right-to-left issues. Phones show the favorite button only when favorites are
        // enabled and every service is authorized.
        if (tablet) {
            if (isNavigationPanelEnabled()) {
                ((FrameLayout.LayoutParams) (navigationPanel = (NewspaperViewNavigationPanel) stub.inflate()).getLayoutParams()).gravity = AndroidUtils.isTablet()
                        && issue.isRightToLeft() ? 5 : 0;
            }
        } else if (favoriteButton != null) {
            if (appConfiguration.reading.favoritesEnabled && serviceManager.getUnauthorizedServices().isEmpty()) {
                favoriteButton.setVisibility(View.VISIBLE);
            } else {
                favoriteButton.setVisibility(View.GONE);
            }
        }
        drawerPanel = new NewspaperViewNavigationInDrawerPanel(contentView.getContext(), null);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerPanel.setItem(issue);
        // On phones the drawer panel goes into the navigation drawer. Tablets place it in a drawer
        // container below, or leave it out when the side panel is disabled.
        if (!tablet) {
            // Phones show the panel in the drawer.
            ((ViewGroup) findViewById(R.id.navigation_drawer)).addView(drawerPanel);
        }
        NewspaperViewNavigationPanel panel = navigationPanel;
        if (panel != null) {
            panel.setItem(issue);
        }
        pageViewToolbar.setItem(issue);
        // Tablets with the panel enabled wrap the drawer panel in DrawerPanelContent inside a new
        // white container. The container is added to the drawer layout on the left (3), or on the
        // right (5) for right-to-left content, and a drawer listener is attached. Tablets without
        // the panel show a menu button instead.
        if (AndroidUtils.isTablet()) {
            if (isNavigationPanelEnabled()) {
                DrawerPanelContent drawerContent = new DrawerPanelContent(drawerPanel, issue.isRightToLeft());
                (drawerContainer = new FrameLayout(drawerLayout.getContext()))
                        .setBackgroundResource(R.color.white);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -1);
                params.gravity = 3;
                drawerLayout.addView(drawerContainer, params);
                drawerLayout.setDrawerLockMode(0);
                ((DrawerLayout.LayoutParams) drawerContainer.getLayoutParams()).gravity = !drawerContent.rightToLeft ? 3 : rightGravity;
                drawerContainer.addView(drawerContent.view);
                DrawerLayout layout = drawerLayout;
                NavigationDrawerListener drawerListener = new NavigationDrawerListener(this, drawerContent);
                layout.addDrawerListener(drawerListener);
            } else {
                pageViewToolbar.showMenuButton();
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        // Search uses the drawer panel's search view on tablets and the page toolbar's on phones.
        // Its results view is added to the window; on phones it sits below a 56 dp bar, plus the
        // status bar in full screen.
        if (AndroidUtils.isTablet()) {
            (searchView = drawerPanel.getSearchView()).setDropDownWidth(drawerPanel.getMaxWidth());
        } else {
            searchView = pageViewToolbar.getSearchView();
        }
        View resultsView = searchView.getResultsView();
        windowView.addView(resultsView);
        if (!AndroidUtils.isTablet()) {
            ((ViewGroup.MarginLayoutParams) resultsView.getLayoutParams()).topMargin = AndroidUtils.dpToPx(56)
                    + (isFullScreenMode() ? AndroidUtils.getStatusBarHeight(this) : 0);
        }
        searchView.setHint(getResources().getString(R.string.main_search));
        searchView.getTextView().addTextChangedListener(new SearchTextWatcher(this));
        searchView.getController().listener = new SearchSubmitListener(this);
        tooltip = new NewspaperTooltip(this, this,
                LayoutInflater.from(this).inflate(R.layout.tooltip_newspaper, null));
        setControlsVisible(true);
        // When PDF is supported and no controller exists yet, one is created. If it does not load,
        // a dialog offers to download the issue again or continue reading.
        if (pdfController == null && PdfDocument.isPDFSupported() && !(pdfController = new PdfDocumentController(issue, true)).isLoaded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.redownload_issue);
            builder.setPositiveButton(R.string.redownload, new RedownloadClickListener(this));
            builder.setNegativeButton(R.string.continue_reading, ContinueReadingClickListener.INSTANCE);
            builder.show();
        }
        rightToLeft = issue.isRightToLeft();
        ViewStub smartFlowStub = findViewById(R.id.viewStubArticleHtmlWebViewRoot);
        if (smartFlowStub != null) {
            // The HTML flow layout is used only on tablets with the new article view, for issues
            // that do not disable it and that are not right-to-left, since smartFlowView is still
            // null at this point. Every other case inflates the native layout.
            boolean htmlSmartFlow = AndroidUtils.isTablet() && newArticleView
                    && !(issue.isRightToLeft() && !(this.smartFlowView instanceof NativeSmartFlow))
                    && !issue.htmlFlowDisabled;
            smartFlowStub.setLayoutResource(htmlSmartFlow
                    ? R.layout.newspaper_view_sf_html
                    : R.layout.newspaper_view_sf_native);
            smartFlowStub.inflate();
        }
        SmartFlowView flowView = findViewById(R.id.articleViewHTMLRoot);
        this.smartFlowView = flowView;
        if (flowView != null) {
            // The native flow starts as GONE.
            if (flowView instanceof ArticleHtmlWebViewRoot) {
                // The HTML flow is made INVISIBLE so it stays laid out. The native flow is GONE.
                flowView.setVisibility(View.INVISIBLE);
            } else {
                flowView.setVisibility(View.GONE);
            }
            searchView.setSmartFlowView(this.smartFlowView);
            // In full screen the HTML flow also gets a global layout listener on the decor view,
            // which onDestroy removes, and a visible home button that acts on the flow.
            if (isFullScreenMode() && this.smartFlowView instanceof ArticleHtmlWebViewRoot) {
                systemUiLayoutListener = new SystemUiLayoutListener(this);
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(systemUiLayoutListener);
                ArticleHtmlWebViewRoot htmlRoot = (ArticleHtmlWebViewRoot) this.smartFlowView;
                View homeParent = htmlRoot.findViewById(R.id.homeParent);
                homeParent.setVisibility(View.VISIBLE);
                homeParent.setOnClickListener(new HomeClickListener(htmlRoot));
            }
        }
        if (appConfiguration.reading.searchResultsEnabled) {
            ViewStub searchStub = findViewById(R.id.viewStubSearchHtmlWebViewRoot);
            if (searchStub != null) {
                (searchResultsView = (SmartFlowView) searchStub.inflate()
                        .findViewById(R.id.articleViewHTMLRoot))
                        .setVisibility(View.INVISIBLE);
            }
        }
        // The render view must be set up before loadLayout, because the layout callback measures
        // it and sets its page.
        setupRenderView();
        loadLayout(false);
        getCurrentRenderView().requestFocus(130);
        setTitle(titleText);
        updateControls();
        pageViewToolbar.setDoublePageVisibility(getResources().getConfiguration().orientation == 1 ? false : landscape);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The title record loads in the background. When it arrives, the controls and the favorite
        // button are refreshed. The button is enabled and white only when every service is
        // authorized, and grey otherwise; its click listener gets the same flag.
        layoutDisposables.add(NewspaperViewActions.loadTitle(issue.getCid()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Holder holder = (Holder) o;
                NewspaperView view = NewspaperView.this;
                view.newspaperTitle = (NewspaperTitle) holder.value;
                view.updateControls();
                NewspaperView activity = NewspaperView.this;
                ImageView button = activity.favoriteButton;
                if (button != null) {
                    button.setImageResource(activity.newspaperTitle.favorite
                            ? R.drawable.ic_favorite_white
                            : R.drawable.ic_favorite_empty_white);
                    boolean empty = NewspaperView.this.serviceManager.getUnauthorizedServices().isEmpty();
                    NewspaperView.this.favoriteButton.setEnabled(empty);
                    NewspaperView target = NewspaperView.this;
                    target.favoriteButton.setColorFilter(ContextCompat.getColor(target,
                            empty ? R.color.white
                            : R.color.grey_1));
                    NewspaperView.this.favoriteButton.setOnClickListener(new FavoriteClickListener(NewspaperView.this, empty));
                }
            }
        }, ErrorLogger.INSTANCE));
        // Both calendars report to calendarListener and share one issue dates loader, so dates
        // loaded for one panel are there for the other.
        drawerPanel.getCalendarView().setListener(calendarListener);
        NewspaperViewNavigationPanel calendarPanel = navigationPanel;
        if (calendarPanel != null) {
            calendarPanel.getCalendarView().setListener(calendarListener);
        }
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        drawerPanel.setIssueDatesLoader(issueDatesLoader);
        NewspaperViewNavigationPanel datesPanel = navigationPanel;
        if (datesPanel != null) {
            datesPanel.setIssueDatesLoader(issueDatesLoader);
        }
        ((NotificationManager) getApplicationContext().getSystemService("notification")).cancel(issue.getId().hashCode());
    }

    /**
     * Removes the decor layout listener, destroys both flows, then runs release and releases the
     * render view, clearing its listeners. clearFlags(8192) removes FLAG_SECURE, which onCreate
     * may have set.
     */
    @Override
    public void onDestroy() {
        if (systemUiLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(systemUiLayoutListener);
        }
        SmartFlowView flow = this.smartFlowView;
        if (flow != null) {
            flow.destroy();
        }
        SmartFlowView searchFlow = searchResultsView;
        if (searchFlow != null) {
            searchFlow.destroy();
        }
        release();
        BaseRenderView view = renderView;
        if (view != null) {
            view.release();
            view.setOnTouchListener(null);
            view.setListener(null);
        }
        renderView = null;
        getWindow().clearFlags(8192);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top dialog gets the key first; the activity handles it only when the dialog does not
        // consume it.
        BaseDialogController controller = getTopDialogController();
        return (controller != null && controller.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes what onResume registers: bus subscriptions, the library watcher and the storage
     * listener are removed, the reading map is paused, a visible flow is made inactive and both
     * sliders are paused.
     */
    @Override
    public void onPause() {
        resumeDisposables.clear();
        MyLibraryWatcher watcher = this.libraryWatcher;
        if (watcher != null) {
            watcher.unsubscribe();
            this.libraryWatcher = null;
        }
        StorageMonitor.Listener listener = storageListener;
        StorageMonitor.listeners.remove(listener);
        readingMapSession.pause();
        SmartFlowView flow = this.smartFlowView;
        if (flow != null && flow.getVisibility() == 0) {
            this.smartFlowView.setActive(false);
        }
        PageSliderView slider = pageSlider;
        if (slider != null) {
            slider.onPause();
        }
        PageSliderView compactSlider = pageSliderCompact;
        if (compactSlider != null) {
            compactSlider.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Controller controller = getTopDialogController();
        if (controller != null) {
            controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // Besides registering again what onPause removed, it closes the reader when there is no
        // issue. When storage is unavailable and no download is scheduled, it resets the issue's
        // content and starts a new download through runIssueAction.
        super.onResume();
        resumeDisposables.clear();
        LibraryIssue libraryIssue = issue;
        if (libraryIssue == null) {
            showCorruptedIssueError();
            return;
        }
        if (!libraryIssue.isStorageAvailable() && !issue.isDownloadScheduled()) {
            runIssueAction(new Runnable() {
                @Override
                public void run() {
                    NewspaperView.this.issue.resetDownload();
                    NewspaperView.this.issue.clearContent();
                    NewspaperView.this.issue.saveState();
                    NewspaperView.this.issue.startDownload(true);
                }
            }, issue);
        }
        SmartFlowView flow = this.smartFlowView;
        if (flow != null) {
            flow.onResume();
            if (this.smartFlowView.getVisibility() == 0) {
                this.smartFlowView.setActive(true);
            }
        }
        StorageMonitor.Listener listener = storageListener;
        StorageMonitor.listeners.add(listener);
        readingMapSession.resume();
        SearchView search = searchView;
        if (search != null) {
            search.onResume();
        }
        // PageViewEvents from toolbars and panels are handled on the main thread while the
        // activity is resumed. Each action ends in the finally block, which refreshes controls and
        // the panel position. Errors are reported with the action and the issue.
        resumeDisposables.add(RxBus.instance.observe(PageViewEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                PageViewEvent event = (PageViewEvent) o;
                NewspaperView view = NewspaperView.this;
                PageViewEvent.Action action = event.action;
                try {
                    if (PageViewEvent.Action.Title.equals(action)) {
                        view.setControlsVisible(true);
                        if (view.smartFlowView.getVisibility() != 0) {
                            view.drawerLayout.openDrawer(view.rightToLeft ? 5 : 3);
                        }
                    } else if (PageViewEvent.Action.PageSlider.equals(action)) {
                        View anchor = event.view;
                        ContextThemeWrapper themedContext = new ContextThemeWrapper(anchor.getContext(),
                                R.style.Theme_Pressreader);
                        PagePickerPopup popup = new PagePickerPopup(themedContext, new NewspaperViewActions(view));
                        popup.showAsDropDown(anchor);
                        popup.setAdapter(new PagePickerAdapter(view.issue));
                    } else if (PageViewEvent.Action.SetCurrentPage.equals(action)) {
                        Article article = view.smartFlowView.getArticle();
                        if (article != null) {
                            view.renderView.setCurrentPage(article.page);
                        }
                    } else if (PageViewEvent.Action.PageMode.equals(action)) {
                        // PageMode toggles between single and double page and stores the choice
                        // per title. On phones the opposite forced flag is stored too, because
                        // applyPageMode shows double pages on phones only when forced.
                        if (view.isSinglePageMode()) {
                            if (view.isSinglePageMode()) {
                                LibraryIssue current = view.issue;
                                if (current != null) {
                                    view.userSettings.setSinglePageForced(current.getCid(), false);
                                    if (!AndroidUtils.isTablet()) {
                                        view.userSettings.setDoublePageForced(view.issue.getCid(), true);
                                    }
                                }
                                view.showDoublePage();
                            }
                        } else if (!view.isSinglePageMode()) {
                            LibraryIssue current = view.issue;
                            if (current != null) {
                                view.userSettings.setSinglePageForced(current.getCid(), true);
                                if (!AndroidUtils.isTablet()) {
                                    view.userSettings.setDoublePageForced(view.issue.getCid(), false);
                                }
                            }
                            view.showSinglePage();
                        }
                    } else if (PageViewEvent.Action.PageView.equals(action)) {
                        SmartFlowView smartFlow = view.smartFlowView;
                        if (smartFlow != null && smartFlow.getVisibility() == 0) {
                            view.smartFlowView.close(false, true);
                        }
                        if (!AndroidUtils.isTablet()) {
                            view.setNavigationOpened(false);
                        }
                    } else if (PageViewEvent.Action.TextView.equals(action)) {
                        view.openSmartFlow(null);
                        if (!AndroidUtils.isTablet()) {
                            view.setNavigationOpened(false);
                        }
                    } else if (PageViewEvent.Action.Radio.equals(action)) {
                        view.openRadio();
                    } else if (PageViewEvent.Action.Favorites.equals(action)) {
                        view.toggleFavorite();
                    } else if (PageViewEvent.Action.Font.equals(action)) {
                        SmartFlowView smartFlow = view.smartFlowView;
                        if (smartFlow != null && smartFlow.getVisibility() == 0) {
                            SmartFlowView current = view.smartFlowView;
                            if (current instanceof ArticleHtmlWebViewRoot) {
                                ((ArticleHtmlWebViewRoot) current).showFontDialog();
                            }
                        }
                    } else if (PageViewEvent.Action.FontIncrease.equals(action)) {
                        SmartFlowView smartFlow = view.smartFlowView;
                        if (smartFlow != null && smartFlow.getVisibility() == 0) {
                            SmartFlowView current = view.smartFlowView;
                            if (current instanceof NativeSmartFlow) {
                                ((NativeSmartFlow) current).increaseFontSize();
                            }
                        }
                    } else if (PageViewEvent.Action.FontDecrease.equals(action)) {
                        SmartFlowView smartFlow = view.smartFlowView;
                        if (smartFlow != null && smartFlow.getVisibility() == 0) {
                            SmartFlowView current = view.smartFlowView;
                            if (current instanceof NativeSmartFlow) {
                                ((NativeSmartFlow) current).decreaseFontSize();
                            }
                        }
                    } else if (PageViewEvent.Action.More.equals(action)) {
                        view.showActionDialog(event.view);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    view.crashReporter.report(new Throwable("NewspaperView.onPageViewEvent failed with action " + event.action.toString()
                            + " " + e.getMessage() + " newspaper=" + view.issue.getTitle() + " "
                            + view.issue.getIssueDate()));
                } finally {
                    view.updateControls();
                    view.updateNavigationPanelPosition();
                }
            }
        }));
        // Handles only events for this very issue object, and only while the render view exists.
        // Type 8 reloads the layout with force, 16 and 128 run IssueUpdateRunnable, and 4 and 2048
        // run IssueRefreshRunnable. Every other type is ignored.
        resumeDisposables.add(IssueEvent.observe().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                IssueEvent event = (IssueEvent) o;
                NewspaperView view = NewspaperView.this;
                if (!view.isFinishing() && event.issue == view.issue && view.renderView != null) {
                    int type = event.type;
                    if (type != 4) {
                        if (type == 8) {
                            view.loadLayout(true);
                            return;
                        }
                        if (type == 16 || type == 128) {
                            view.runOnUiThread(new IssueUpdateRunnable(view, event));
                            return;
                        }
                        if (type != 2048) {
                            return;
                        }
                    }
                    view.runOnUiThread(new IssueRefreshRunnable(view));
                }
            }
        }));
        updateDownloadProgress();
        if (issue != null) {
            (libraryWatcher = new MyLibraryWatcher(this)).subscribe(libraryListener.getMyLibraryGroupItem(), libraryListener);
            if (!issue.isRead() && issue.isNew()) {
                issue.markAsRead();
                NewIssueCounter.count = 0;
            }
        }
        PageSliderView slider = pageSlider;
        if (slider != null) {
            slider.onResume();
        }
        PageSliderView compactSlider = pageSliderCompact;
        if (compactSlider != null) {
            compactSlider.onResume();
        }
        // If a player on the current page is still playing after resume, the controls are hidden.
        Set<MediaItem> set = activeMedia;
        boolean playingOnCurrentPage = false;
        if (set != null && set.size() > 0) {
            Iterator<MediaItem> iterator = activeMedia.iterator();
            while (iterator.hasNext()) {
                MediaItem media = iterator.next();
                if (media.pageNumber == currentPage && media.isPlaying()) {
                    playingOnCurrentPage = true;
                    break;
                }
            }
        }
        if (playingOnCurrentPage) {
            hideControls();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The saved id is read back in onCreate only when the new intent has no extras.
        bundle.putString("current_issue_id", issue.getId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new reading-map session is made on each start, before onResume resumes it, and onStop
        // stops it. The orientation listener is also created and enabled here, and onStop disables
        // it.
        readingMapSession = new ReadingMapSession(new ReadingMapCategory("Pages", 0), ServiceLocator.instance.getReadingMapService());
        displayOrientation = ((WindowManager) getSystemService("window")).getDefaultDisplay().getOrientation();
        (orientationListener = new ScreenOrientationListener(this, this, 3)).enable();
    }

    @Override
    public void onStop() {
        super.onStop();
        ReadingMapSession session = readingMapSession;
        if (session != null) {
            session.stop();
        }
        OrientationEventListener listener = orientationListener;
        if (listener != null) {
            listener.disable();
            orientationListener = null;
        }
    }

    /**
     * Lock mode follows canShowNavigation: 0 unlocks the drawer and 1 locks it closed. On tablets
     * the unzoomed double-page cover is locked as well. While locked, the drawer layout is also
     * asked not to intercept touches.
     */
    public final void updateDrawerLock() {
        int unlocked = canShowNavigation() ? 1 : 0;
        BaseRenderView view = getCurrentRenderView();
        if (currentPage == 1 && AndroidUtils.isTablet() && view != null && !view.isSinglePage() && !view.isZoomed()) {
            unlocked = 0;
        }
        drawerLayout.requestDisallowInterceptTouchEvent((unlocked ^ 1) != 0);
        drawerLayout.setDrawerLockMode(unlocked ^ 1);
    }

    /**
     * With the text flow visible, the settings section holds only the article-view switch.
     * Otherwise it holds the smart zoom, full screen and highlights switches, each showing its on
     * or off value. super.fillActionMenu may add more. A non-empty section is appended to list
     * after a settings title item.
     */
    @Override
    public void fillActionMenu(final ActionMenuPopup popup, List<ActionMenuItem> list) {
        ArrayList<ActionMenuItem> items = new ArrayList<>();
        SmartFlowView flow = this.smartFlowView;
        if (flow != null && flow.getVisibility() == 0) {
            ActionMenuItem item = new ActionMenuItem(0,
                    R.drawable.am_smartflow,
                    getString(R.string.btn_text_smart), null, false,
                    new ActionMenuItem.OnItemClickListener() {
                // Flips new_article_view. It keeps the flow's article when that article is on the
                // issue's current page, else takes that page's first article. The id goes into
                // pendingArticleId, and the activity is recreated so onCreate inflates the other
                // flow.
                @Override
                public void onItemClick(View view, ActionMenuItem clicked, int position) {
                    NewspaperView activity = NewspaperView.this;
                    activity.dismissMenu(popup);
                    UserSettings settings = NewspaperView.this.userSettings;
                    boolean enabled = !settings.isNewArticleView();
                    settings.preferences.edit().putBoolean("new_article_view", enabled).apply();
                    Article article = NewspaperView.this.smartFlowView.getArticle();
                    Page page;
                    if (article == null || (page = article.page) == null || page.number != NewspaperView.this.issue.currentPage) {
                        article = null;
                    }
                    if (article == null) {
                        LibraryIssue libraryIssue = NewspaperView.this.issue;
                        List<Article> articles = libraryIssue.layout.getPage(libraryIssue.currentPage).articles;
                        if (articles != null && !articles.isEmpty()) {
                            article = articles.get(0);
                        }
                    }
                    if (article != null) {
                        NewspaperView.pendingArticleId = article.getId();
                    }
                    NewspaperView.this.recreate();
                }
            });
            item.value = userSettings.isNewArticleView() ? getString(R.string.on)
                    : getString(R.string.off);
            items.add(item);
        } else {
            ActionMenuItem smartZoomItem = new ActionMenuItem(0,
                    R.drawable.am_smartzoom,
                    getString(R.string.smart_zoom), null, false,
                    new ActionMenuItem.OnItemClickListener() {
                // Smart zoom is flipped and stored; only the current render view is redrawn, and
                // no recreate is needed.
                @Override
                public void onItemClick(View view, ActionMenuItem clicked, int position) {
                    NewspaperView activity = NewspaperView.this;
                    activity.dismissMenu(popup);
                    UserSettings settings = NewspaperView.this.userSettings;
                    boolean enabled = !settings.isSmartZoomEnabled();
                    settings.preferences.edit().putBoolean("smart_zoom", enabled).apply();
                    View current = NewspaperView.this.getCurrentRenderView();
                    if (current != null) {
                        current.invalidate();
                    }
                }
            });
            smartZoomItem.value = userSettings.isSmartZoomEnabled() ? getString(R.string.on)
                    : getString(R.string.off);
            items.add(smartZoomItem);
            ActionMenuItem fullScreenItem = new ActionMenuItem(0,
                    R.drawable.am_fullscreen,
                    getString(R.string.full_sreen_setting), null, false,
                    new ActionMenuItem.OnItemClickListener() {
                // Flips fullScreen, stores the new value and recreates, because onCreate lays out
                // the search results and system UI handling for the current mode.
                @Override
                public void onItemClick(View view, ActionMenuItem clicked, int position) {
                    NewspaperView activity = NewspaperView.this;
                    activity.dismissMenu(popup);
                    UserSettings settings = NewspaperView.this.userSettings;
                    boolean enabled = settings.fullScreen ^= true;
                    settings.preferences.edit().putBoolean("single_tap_zoom", enabled).apply();
                    NewspaperView.this.recreate();
                }
            });
            fullScreenItem.value = userSettings.fullScreen ? getString(R.string.on)
                    : getString(R.string.off);
            items.add(fullScreenItem);
            ActionMenuItem highlightsItem = new ActionMenuItem(0,
                    R.drawable.am_highlight,
                    getString(R.string.show_highlights_full_screen), null,
                    false, new ActionMenuItem.OnItemClickListener() {
                @Override
                public void onItemClick(View view, ActionMenuItem clicked, int position) {
                    // Only a redraw is needed, since setControlsVisible and onPageTap read
                    // highlightsInFullScreen each time they run.
                    NewspaperView activity = NewspaperView.this;
                    activity.dismissMenu(popup);
                    UserSettings settings = NewspaperView.this.userSettings;
                    boolean enabled = settings.highlightsInFullScreen ^= true;
                    settings.preferences.edit().putBoolean("show_highlight_full_screen", enabled).apply();
                    View current = NewspaperView.this.getCurrentRenderView();
                    if (current != null) {
                        current.invalidate();
                    }
                }
            });
            highlightsItem.value = userSettings.highlightsInFullScreen ? getString(R.string.on)
                    : getString(R.string.off);
            items.add(highlightsItem);
        }
        super.fillActionMenu(popup, items);
        if (!items.isEmpty()) {
            list.add(new ActionMenuItem(1, 0,
                    getString(R.string.main_settings), null, null));
            list.addAll(items);
        }
    }

    /**
     * Gives the trimmed search query to the current render view and redraws it only when it is
     * VISIBLE. Both page-mode switches call it, so the new view shows the same highlights.
     */
    public final void updateSearchHighlight() {
        BaseRenderView view = getCurrentRenderView();
        if (view != null) {
            SearchView search = searchView;
            if (search != null) {
                view.setSearchText(search.getQuery().trim());
                if (view.getVisibility() == 0) {
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Copies the activity title into the page toolbar and into both navigation panels when they
     * exist.
     */
    @Override
    public void setTitle(CharSequence sequence) {
        super.setTitle(sequence);
        PageViewToolbar pageToolbar = pageViewToolbar;
        if (pageToolbar != null) {
            pageToolbar.setTitle(sequence.toString());
        }
        NewspaperViewNavigationPanel panel = drawerPanel;
        if (panel != null) {
            panel.setTitle(sequence.toString());
        }
        NewspaperViewNavigationPanel sidePanel = navigationPanel;
        if (sidePanel != null) {
            sidePanel.setTitle(sequence.toString());
        }
    }

    @Override
    public boolean isMainActivity() {
        return false;
    }

    @Override
    public boolean isReadingActivity() {
        return true;
    }

    /**
     * Callbacks from the render view, installed again by each setupRenderView.
     */
    public class RenderViewListener implements BaseRenderView.Listener {
        public RenderViewListener() {}

        @Override
        public void onPositionChanged(float position) {
            NewspaperView.this.updateNavigationPanelPosition();
        }

        /**
         * Cancels both pending hides and shows the system bars before opening the action dialog,
         * so the controls are not hidden while it is open.
         */
        @Override
        public void onArticleLongClick(Article article) {
            AndroidUtils.getMainHandler().removeCallbacks(NewspaperView.this.initialHideRunnable);
            AndroidUtils.getMainHandler().removeCallbacks(NewspaperView.this.hideControlsRunnable);
            NewspaperView.this.setSystemUiVisible(true);
            NewspaperView.this.showArticleActions(article);
        }

        @Override
        public void onMediaLayoutChanged() {
            NewspaperView.this.updateMedia();
        }

        /**
         * Opens the action dialog for the tapped article, or for an empty spot when
         * actionsWithoutArticle allows it. The article is highlighted and the reading map paused.
         * The dialog's translation option is updated only when it differs from the preference. On
         * API 24 and up a 1x1 anchor view is placed at the tap point in the window view and used
         * as the dialog anchor.
         */
        @Override
        public void onArticleClick(Article article, PointF point, int index) {
            if (article != null || NewspaperView.this.appConfiguration.pageView.actionsWithoutArticle) {
                NewspaperView view = NewspaperView.this;
                if (!view.isFinishing() && view.actionDialog != null) {
                    if (!view.isFinishing()) {
                        ActionDialog dialog = view.actionDialog;
                        if (dialog != null) {
                            dialog.setListener(new ArticleActionsListener(view, article, index));
                        }
                    }
                    view.renderView.setHighlightCurrentArticle(true, article);
                    view.readingMapSession.pause();
                    SmartFlowView flow = view.smartFlowView;
                    String imageServerUrl = flow != null && flow.getImageServer() != null
                            ? view.smartFlowView.getImageServer().getBaseUrl() : null;
                    boolean translationEnabled = ServiceLocator.instance.getPreferences().translation.get();
                    if (view.actionDialog.getOptions().translationEnabled != translationEnabled) {
                        view.actionDialog.getOptions().translationEnabled = translationEnabled;
                        view.actionDialog.update();
                    }
                    if (Build.VERSION.SDK_INT >= 24) {
                        (view.actionAnchor = new View(view)).setX(point.x);
                        view.actionAnchor.setY(point.y);
                        view.actionAnchor.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
                        view.windowView.addView(view.actionAnchor);
                        view.actionDialog.setAnchor(view.actionAnchor);
                    }
                    view.actionDialog.showForArticleAt(article, null, (int) point.x, (int) point.y, imageServerUrl, index);
                }
            }
        }

        /**
         * Toggles the controls: hides them when the action bar is showing. Otherwise it clears
         * page highlights, unless they are kept in full screen, and shows the controls.
         */
        @Override
        public void onPageTap(Page page) {
            if (NewspaperView.this.getSupportActionBar().isShowing()) {
                NewspaperView.this.hideControls();
            } else {
                NewspaperView view = NewspaperView.this;
                if (!view.userSettings.highlightsInFullScreen) {
                    BaseRenderView current = view.renderView;
                    if (current != null) {
                        current.getDisplayBox().clearHighlights();
                    }
                }
                NewspaperView.this.setControlsVisible(true);
            }
        }

        /**
         * Updates currentPage and the issue, then the reading map, media, toolbar and page
         * statistics. In a double-page view a second page view is counted for page + 1 unless the
         * box is the cover or the last page, so reporting page 4 also counts 5. A hidden HTML flow
         * reloads to follow the page, and reading state is saved.
         */
        @Override
        public void onPageChanged(Page page) {
            if (page == null) {
                return;
            }
            NewspaperView view = NewspaperView.this;
            int previousPage = view.currentPage;
            int number = page.number;
            boolean pageChanged;
            if (previousPage != number) {
                pageChanged = true;
            } else {
                pageChanged = false;
            }
            view.pageChangeCount++;
            view.currentPage = number;
            page.owner.getIssue().setCurrentPage(page.number);
            NewspaperView.this.updateReadingMap();
            NewspaperView activity = NewspaperView.this;
            activity.updateMedia();
            activity.pageViewToolbar.setDoublePageSelected(!activity.isSinglePageMode());
            NewspaperView target = NewspaperView.this;
            PageStatsStore stats = target.pageStats;
            int pageNumber = page.number;
            IssueKey issueKey = target.issue.getKey();
            Observable pageStatsObservable = stats.get(issueKey);
            PageViewConsumer pageViewConsumer = new PageViewConsumer(pageNumber, issueKey);
            Consumer<Throwable> onError = Throwable::printStackTrace;
            pageStatsObservable.subscribe(pageViewConsumer, onError);
            BaseRenderView current = NewspaperView.this.renderView;
            if (current instanceof DoublePageNewspaperView && !current.getDisplayBox().isCover()
                    && !NewspaperView.this.renderView.getDisplayBox().isLastPage()) {
                NewspaperView source = NewspaperView.this;
                PageStatsStore pairStats = source.pageStats;
                int nextPage = page.number + 1;
                IssueKey pairKey = source.issue.getKey();
                pairStats.get(pairKey).subscribe(new PageViewConsumer(nextPage, pairKey), onError);
            }
            SmartFlowView flow = NewspaperView.this.smartFlowView;
            if (flow != null && flow.getVisibility() != 0) {
                SmartFlowView hiddenFlow = NewspaperView.this.smartFlowView;
                if (hiddenFlow instanceof ArticleHtmlWebViewRoot) {
                    hiddenFlow.reload(true);
                }
            }
            NewspaperView.this.saveReadingState();
            NewspaperView owner = NewspaperView.this;
            // While the PDF page is not available the controls stay shown with no hide pending. A
            // real page change on a phone hides them at once. Otherwise they hide after 3 s.
            PdfDocumentController controller = owner.pdfController;
            if (controller != null) {
                if (controller.getPage(owner.currentPage, false) == null) {
                    NewspaperView.this.setControlsVisible(true);
                    AndroidUtils.getMainHandler().removeCallbacks(NewspaperView.this.hideControlsRunnable);
                } else if (pageChanged && !AndroidUtils.isTablet()) {
                    NewspaperView.this.hideControls();
                } else {
                    AndroidUtils.getMainHandler().postDelayed(NewspaperView.this.hideControlsRunnable, 3000L);
                }
            }
            // A real page change closes the tablet side panel. The keyboard is hidden and the page
            // change tracked for every report.
            if (pageChanged) {
                NewspaperViewNavigationPanel panel = NewspaperView.this.navigationPanel;
                if (panel != null) {
                    panel.setOpened(false);
                }
            }
            NewspaperView keyboardOwner = NewspaperView.this;
            keyboardOwner.inputMethodManager.hideSoftInputFromWindow(keyboardOwner.contentView.getWindowToken(), 0);
            NewspaperView tracker = NewspaperView.this;
            tracker.analytics.trackPageChanged(tracker.issue);
        }

        /**
         * Phone and Email links start dial and mail intents. Url opens through navigation. Page
         * and PageLink jump to a page, and ArticleLink jumps and highlights the article. Article
         * opens the text flow, and MediaItem goes to openMedia. Failures are reported with the
         * issue and the link.
         */
        @Override
        public void onLinkClick(Object target) {
            NewspaperView view = NewspaperView.this;
            try {
                if (target instanceof Link) {
                    Link link = (Link) target;
                    if (link.type.equalsIgnoreCase("Phone")) {
                        try {
                            view.startActivity(new Intent(Intent.ACTION_DIAL,
                                    Uri.fromParts("tel", link.value, null)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (link.type.equalsIgnoreCase("Email")) {
                        try {
                            view.startActivity(new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", link.value, null)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (link.type.equalsIgnoreCase("Url")) {
                        String value = link.value;
                        String url = !value.startsWith("http") ? String.format("http://%s", link.value) : value;
                        view.navigation.openUrl(view, url);
                    } else if (link.type.equalsIgnoreCase("Page")) {
                        try {
                            int page = Integer.parseInt(link.value);
                            // In double-page mode the page rounds down to the even left page, so a
                            // link to page 9 goes to 8; page 1 stays. A value that does not parse
                            // is printed and ignored.
                            if (page > 1 && !view.isSinglePageMode()) {
                                page -= page % 2;
                            }
                            if (page != view.currentPage) {
                                view.currentPage = page;
                                view.issue.setCurrentPage(page);
                                view.renderView.setCurrentPage(view.getCurrentPageModel());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (target instanceof ArticleLink) {
                    try {
                        Article article = ((ArticleLink) target).getArticle();
                        int page = article.page.number;
                        if (page > 1 && !view.isSinglePageMode()) {
                            page -= page % 2;
                        }
                        if (page != view.currentPage) {
                            view.currentPage = page;
                            view.issue.setCurrentPage(page);
                            view.renderView.setCurrentPage(view.getCurrentPageModel());
                            view.renderView.highlightArticle(article);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (target instanceof PageLink) {
                    PageLink pageLink = (PageLink) target;
                    try {
                        int page = pageLink.page;
                        if (page > 1 && !view.isSinglePageMode()) {
                            page -= page % 2;
                        }
                        if (page != view.currentPage) {
                            view.currentPage = page;
                            view.issue.setCurrentPage(page);
                            view.renderView.setCurrentPage(view.getCurrentPageModel());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (target instanceof Article) {
                    view.openSmartFlow((Article) target);
                } else if (target instanceof MediaItem) {
                    view.openMedia((MediaItem) target);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                view.crashReporter.report(new Throwable(e.getMessage() + " newspaper=" + view.issue + "  Link=" + target));
            }
        }

        /**
         * Nothing is done when a page finishes rendering.
         */
        @Override
        public void onPageRendered(PageBox box, boolean first, boolean second, boolean third, boolean fourth) {}
    }

    /**
     * Callbacks from the HTML text flow.
     */
    public class SmartFlowListener extends ArticleHtmlWebViewRoot.Listener {
        public SmartFlowListener() {}

        @Override
        public void onBookmarkChanged(String articleId, String bookmarkId) {
            // notify is false because the flow itself made the change, so it is not sent back to
            // it.
            NewspaperView.updateBookmark(NewspaperView.this, articleId, bookmarkId, false);
        }

        @Override
        public void onCommentsCountChanged(final String articleId, final int count) {
            // Posted to the UI thread and passed with fromSmartFlow true, so updateCommentsCount
            // does not send the count back to the flow.
            NewspaperView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewspaperView.this.updateCommentsCount(articleId, count, true);
                }
            });
        }

        /**
         * Closing the flow hides it, gives focus back to the render view and syncs the side panel.
         */
        @Override
        public void onClosed() {
            NewspaperView.this.smartFlowView.hide();
            NewspaperView.this.renderView.requestFocus(130);
            NewspaperView.this.updateNavigationPanelPosition();
        }

        @Override
        public void onListen() {
            NewspaperView.this.openRadio();
        }

        @Override
        public void onPageChanged() {
            // The flow's page change is posted to the UI thread, where media, the double-page
            // toggle and the panel position are brought up to date.
            NewspaperView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewspaperView view = NewspaperView.this;
                    view.updateMedia();
                    view.pageViewToolbar.setDoublePageSelected(!view.isSinglePageMode());
                    NewspaperView.this.updateNavigationPanelPosition();
                }
            });
        }

        /**
         * Sets the title back to the issue title, but shows the search results title while the
         * search view is visible in Search mode. Controls and search highlights are then
         * refreshed.
         */
        @Override
        public void onModeChanged() {
            NewspaperView view = NewspaperView.this;
            view.setTitle(view.titleText);
            SmartFlowView searchFlow = view.searchResultsView;
            if (searchFlow != null && searchFlow.getVisibility() == 0 && ArticleViewState.Mode.Search.equals(view.searchResultsView.getMode())) {
                view.setTitle(R.string.search_results);
            }
            NewspaperView.this.updateControls();
            NewspaperView.this.updateSearchHighlight();
        }

        @Override
        public void onShowArticleActions(Article article) {
            NewspaperView.this.showArticleActions(article);
        }

        @Override
        public void onLayoutUpdated() {
            // A layout change in the flow starts image preloading again, tied to
            // layoutDisposables.
            NewspaperView.preloadLayout(NewspaperView.this);
        }
    }
}
