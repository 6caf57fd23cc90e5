/*
 * Robolectric tests of the library screen that Main shows after its splash. Each test first seeds
 * the account through StartTest.signIn, bookmark and download, then calls library(), so the
 * screen's first load already holds that data. Then it drives the RecyclerView rows or the
 * downloaded tiles. The tests read the router, ArticleProvider and the test server to see where
 * taps led. Row positions follow one layout: 0 is the downloaded header, 2 the bookmarks header
 * and 3 the first article. launch, await, idle, texts and server come from AppTest.
 */
package app.home.library;

import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.controllers.EmptyRootController;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.theheraldeedition.android.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import app.ContextHelper;
import app.authorization.AuthorizationFragment;
import app.orders.document.Document;
import app.reader.android.base.data.article.Article;
import app.reader.android.base.data.events.ArticleChangedEvent;
import app.reader.android.base.flux.adapters.providers.ArticleProvider;
import app.reader.android.base.home.downloads.viewmodel.DownloadedViewModel;
import app.reader.android.base.utils.ReaderUtils;
import k.a.a.a.startup.StartTest;
import io.reactivex.subjects.BehaviorSubject;
import kotlin.Unit;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The library tab as Main shows it past the splash. */
public class HomeFragmentTest extends AppTest {
    /**
     * Indexed by page minus one, so article() accepts pages 1 to 5 only; page 6 would throw
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] HEADLINES = {"Council approves the new harbour bridge", "Schools open for the summer fair",
            "Local bakery chain opens its tenth shop", "Harbour Rovers win the cup at home", "Marathon draws a record field"};

    /** Main past the splash, on the library tab. */
    static HomeFragment library() throws Exception {
        Main main = launch();
        // A guest launch stops on the splash and needs the try-for-free tap; a launch that skips
        // the splash goes straight on.
        if (main.getCurrentController() instanceof SplashController) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        // The current controller can be a HomeFragment before its view is inflated, so the wait
        // also demands a view; callers then use getView() without a null check.
        await(() -> main.getCurrentController() instanceof HomeFragment && main.getCurrentController().getView() != null);
        return (HomeFragment) main.getCurrentController();
    }

    /** The Herald's article on the page of the issue of days ago. */
    static Article article(int daysAgo, int page) {
        // LocalDate.toString gives year-month-day with hyphens. Stripping them leaves eight
        // digits, so the id is the cid prefix, the digits, a hyphen and the page. Equal arguments
        // always build equal ids, which lets a test rebuild an article just to compare its id.
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        String id = "hrld" + day.toString().replace("-", "");
        // The title comes from HEADLINES[page - 1], so page 2 gives the second headline.
        return new Article(id + "-" + page, "hrld", day.toString(), page, HEADLINES[page - 1], "The Herald");
    }

    /** Bookmarks the article through the app's own call, as the reading screen would. */
    static void bookmark(Service service, Article article) {
        // blockingAwait holds the test until the Completable ends, so the bookmark is stored
        // before the library loads. The callback only has to return Unit.
        ReaderUtils.updateBookmark(service, article, () -> Unit.INSTANCE).blockingAwait();
    }

    /** Downloads today's Herald for the account. */
    static Document download(Service service) {
        // Midnight of today in the system zone, the same conversion OrderControllerTest.date uses.
        Document d = new Document("hrld", Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()), "The Herald");
        d.service = service;
        d.download();
        return d;
    }

    static RecyclerView list(HomeFragment home) {
        return home.getView().findViewById(R.id.recycler_view);
    }

    static ViewGroup tiles(HomeFragment home) {
        return home.getView().findViewById(R.id.downloaded_issues);
    }

    /** The text of the bookmark button of the article row at the position. */
    static String bookmarkText(HomeFragment home, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // only pass positions near the top of the list.
        RecyclerView.ViewHolder holder = list(home).findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.article_bookmark)).getText().toString();
    }

    static ContextHelper navigator() {
        return ServiceLocator.instance.getRouter();
    }

    @Test
    public void libraryShowsDownloadedIssuesAndBookmarks() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        download(s);
        bookmark(s, article(0, 1));
        HomeFragment home = library();
        // The tiles fill in after the screen shows, so the text check waits for the single tile
        // first.
        await(() -> tiles(home).getChildCount() == 1);
        List<String> texts = texts(home.getActivity());
        assertTrue(texts.toString(), texts.containsAll(List.of("Downloaded", "The Herald", "Bookmarks", HEADLINES[0], "Remove bookmark")));
        // one issue fits the row: no "see all"
        assertEquals(View.GONE, list(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header_see_all).getVisibility());
        // a phone has one column: every row takes the grid's whole width
        GridLayoutManager grid = (GridLayoutManager) list(home).getLayoutManager();
        // Position 3 is the single bookmarked article, after the downloaded header (0), the tiles
        // row and the bookmarks header (2). A span of 2 means it takes the full width.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(3));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1200dp")
    public void tabletShowsBookmarksInTwoColumns() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        bookmark(s, article(0, 1));
        bookmark(s, article(0, 2));
        HomeFragment home = library();
        GridLayoutManager grid = (GridLayoutManager) list(home).getLayoutManager();
        // The sw600dp qualifier makes the grid two columns wide.
        assertEquals(2, grid.getSpanCount());
        // The bookmarks header spans both columns, while articles at 3 and 4 take one each, so the
        // two bookmarks sit side by side.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(4));
    }

    @Test
    public void anIssueDownloadedFromTheOrderScreenShowsInTheLibrary() throws Exception {
        Main main = OrderControllerTest.orderAndDownload();
        // orderAndDownload leaves Main on the order screen; going back returns to the library,
        // which must now list yesterday's issue.
        main.onBackPressed();
        // The tile shows its date in DateFormat.MEDIUM, so the expected text is formatted the same
        // way from the same midnight Date.
        String day = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(OrderControllerTest.date(OrderControllerTest.YESTERDAY));
        await(() -> main.getCurrentController() instanceof HomeFragment && texts(main).contains(day));
    }

    @Test
    public void emptyLibraryShowsItsEmptyRows() throws Exception {
        // No sign-in, so the guest has neither downloads nor bookmarks.
        HomeFragment home = library();
        await(() -> texts(home.getActivity()).contains("No downloaded issues yet."));
        assertTrue(texts(home.getActivity()).contains("No bookmarks yet."));
    }

    @Test
    public void tappingDownloadedIssueOpensIt() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        Document d = download(s);
        HomeFragment home = library();
        await(() -> tiles(home).getChildCount() == 1);
        // The only tile is child 0; a tap must route to reading with that document's id.
        tiles(home).getChildAt(0).performClick();
        assertEquals(d.getId(), navigator().getReadingArgs().getString("issue_id"));
    }

    @Test
    public void bookmarkRemovedAndAddedAgainUpdatesItsRow() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        Article article = article(0, 2);
        bookmark(s, article);
        HomeFragment home = library();
        // Position 3 is the lone bookmark. The first tap removes it: the wait ends once the local
        // store no longer holds the id, then the button text and the server's account are checked.
        list(home).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.article_bookmark).performClick();
        await(() -> ArticleProvider.load(s).stream().noneMatch(a -> a.id.equals(article.id)));
        assertEquals("Bookmark", bookmarkText(home, 3));
        assertFalse(server.accountByToken("ac-101").get("bookmarks").toString().contains(article.id));

        // The row is not dropped on removal, so position 3 still holds the article and a second
        // tap bookmarks it again.
        list(home).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.article_bookmark).performClick();
        await(() -> ArticleProvider.load(s).stream().anyMatch(a -> a.id.equals(article.id)));
        assertEquals("Remove bookmark", bookmarkText(home, 3));
        // After the re-add, the stored list's first entry is the page-2 article, whose title is
        // the second headline.
        assertEquals(HEADLINES[1], ArticleProvider.load(s).get(0).title);
    }

    @Test
    public void guestBookmarkAsksToSignIn() throws Exception {
        HomeFragment home = library();
        // The second argument is passed as null. As a guest, the call must open sign-in rather
        // than store anything.
        home.onBookmark(article(0, 1), null);
        idle();
        Main main = (Main) home.getActivity();
        // Index 0 of the dialog router is its root; the sign-in screen is pushed above it at index
        // 1.
        assertTrue(main.getDialogRouter().getBackstack().get(1).controller() instanceof AuthorizationFragment);
    }

    @Test
    public void refusedBookmarkShowsErrorAndKeepsItsRow() throws Exception {
        // the server does not know the account's access code any more
        Service s = StartTest.signIn(101, "ac-withdrawn");
        // Writing a one-element JSON array straight to ArticleProvider gives a bookmark row
        // without going through the server. The row shows the fourth headline, from one day ago.
        ArticleProvider.save(s, "[" + new com.google.gson.Gson().toJson(article(1, 4)) + "]");
        HomeFragment home = library();
        list(home).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.article_bookmark).performClick();
        await(() -> home.getActivity().getString(R.string.error_network_error).equals(ShadowToast.getTextOfLatestToast()));
        // The refused removal leaves both the button text and the stored list unchanged.
        assertEquals("Remove bookmark", bookmarkText(home, 3));
        assertEquals(1, ArticleProvider.load(s).size());
    }

    @Test
    public void articleTapOpensItAndMenuOpensMenu() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        bookmark(s, article(2, 5));
        HomeFragment home = library();
        list(home).findViewHolderForAdapterPosition(3).itemView.performClick();
        // Building article(2, 5) again yields the same id, so it can be compared with the routed
        // arguments; the page reaches reading as the string "5".
        assertEquals(article(2, 5).id, navigator().getReadingArgs().getString("article_id"));
        assertEquals("5", navigator().getReadingArgs().getString("page_number"));

        // With null arguments the screen cannot open an article and shows the missing-files toast
        // instead of routing.
        home.onArticleClicked(null, null);
        assertEquals(home.getActivity().getString(R.string.error_missing_or_corrupted_files), ShadowToast.getTextOfLatestToast());

        Main main = (Main) home.getActivity();
        // Position 2 is the bookmarks header; its menu button switches the router to the MORE
        // section and leaves the library.
        list(home).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.header_menu).performClick();
        idle();
        assertEquals(ContextHelper.Section.MORE, navigator().getCurrentSection());
        assertFalse(main.getCurrentController() instanceof HomeFragment);
    }

    @Test
    public void scrollShowsStickyHeaderAndNavigateUpGoesToTop() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        // Ten bookmarks (five pages on each of two days) make the list tall enough for the
        // 1500-pixel scroll below.
        for (int page = 1; page <= 5; page++) {
            bookmark(s, article(0, page));
            bookmark(s, article(1, page));
        }
        HomeFragment home = library();
        RecyclerView list = list(home);
        View sticky = home.getView().findViewById(R.id.sticky_container);
        assertEquals(View.INVISIBLE, sticky.getVisibility());
        list.scrollBy(0, 1500);
        idle();
        assertEquals(View.VISIBLE, sticky.getVisibility());

        // Tapping the library tab while already on it scrolls the list back to the top; the scroll
        // is not instant, so the test waits for offset 0.
        home.getActivity().findViewById(R.id.nav_library).performClick();
        await(() -> list.computeVerticalScrollOffset() == 0);
    }

    @Test
    public void downloadsEditModeDrivesToolbarActions() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        Document d = download(s);
        HomeFragment home = library();
        await(() -> tiles(home).getChildCount() == 1);
        View actions = home.getView().findViewById(R.id.toolbar_actions);
        assertEquals(View.GONE, actions.getVisibility());

        // A long press enters edit mode, which shows the toolbar actions and selects the pressed
        // tile.
        tiles(home).getChildAt(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertTrue(tiles(home).getChildAt(0).isSelected());

        actions.findViewById(R.id.action_delete).performClick();
        // Deleting removes the tile asynchronously, then ends edit mode, clears the document's
        // download and shows the empty text.
        await(() -> tiles(home).getChildCount() == 0);
        assertEquals(View.GONE, actions.getVisibility());
        assertFalse(d.isDownloaded());
        assertTrue(texts(home.getActivity()).contains("No downloaded issues yet."));
    }

    @Test
    public void reattachRefreshesRowsUnlessTheServiceChanged() throws Exception {
        HomeFragment home = library();
        Main main = (Main) home.getActivity();
        RecyclerView.Adapter<?> first = list(home).getAdapter();

        // Pushing another controller detaches the library while its instance stays on the
        // backstack.
        main.getRouter().pushController(RouterTransaction.with(new EmptyRootController()));
        idle();
        // A ViewModelProvider with the same owner returns the fragment's existing
        // DownloadedViewModel, so the check sees its real edit-mode subject.
        DownloadedViewModel downloads = new ViewModelProvider(home, new ViewModelProvider.AndroidViewModelFactory(main.getApplication())).get(DownloadedViewModel.class);
        assertFalse("the edit mode's listener goes with the view", ((BehaviorSubject<?>) downloads.getEditMode()).hasObservers());
        main.getRouter().popCurrentController();
        idle();
        // Same service and no change while away, so returning keeps the very same adapter: no
        // rebuild.
        assertSame(first, list(home).getAdapter());

        // signed in while away: the list is built anew, with the account's bookmarks
        main.getRouter().pushController(RouterTransaction.with(new EmptyRootController()));
        idle();
        // The sign-in happens while the library is detached, so on return the service differs and
        // the rows must be built anew.
        Service s = StartTest.signIn(101, "ac-101");
        bookmark(s, article(0, 3));
        main.getRouter().popCurrentController();
        idle();
        assertNotSame(first, list(home).getAdapter());
        assertTrue(texts(main).contains(HEADLINES[2]));
        // The item decoration count of 1 shows the spacing is added once per view, not once per
        // rebuild.
        assertEquals("the rebuild on the new view spaces its rows once", 1, list(home).getItemDecorationCount());
    }

    @Test
    public void articleChangedWhileAwayRebuildsOnReturn() throws Exception {
        HomeFragment home = library();
        Main main = (Main) home.getActivity();
        RecyclerView.Adapter<?> first = list(home).getAdapter();
        // another activity (the reading screen) over Main: the library's view stays, detached
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Stopping the activity detaches the controller without destroying its view.
        instrumentation.callActivityOnStop(main);
        assertFalse(home.isAttached());
        // A change posted while detached, with a null article, is held until return, where it
        // replaces the adapter.
        RxBus.post(new ArticleChangedEvent(null));
        idle();
        instrumentation.callActivityOnStart(main);
        idle();
        assertTrue(home.isAttached());
        assertNotSame(first, list(home).getAdapter());
    }

    @Test
    public void changedArticleRebindsOnlyItsOwnRow() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        bookmark(s, article(0, 1));
        HomeFragment home = library();
        TextView header = list(home).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.header_title);
        // The marker text shows whether the header row was rebound: any rebind would overwrite it.
        header.setText("unchanged");
        // an article that the list lacks rebinds no row, the bookmarks header before the articles neither
        RxBus.post(new ArticleChangedEvent(article(3, 3)));
        idle();
        assertEquals("unchanged", header.getText().toString());

        // the list's own article, changed elsewhere: its row shows it
        Article shown = ArticleProvider.load(s).get(0);
        shown.isBookmarked = false;
        RxBus.post(new ArticleChangedEvent(shown));
        idle();
        assertEquals("Remove bookmark", bookmarkText(home, 3));
    }
}
