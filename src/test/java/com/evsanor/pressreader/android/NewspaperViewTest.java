/*
 * Tests the newspaper reader activity end to end over one issue downloaded for a signed-in
 * subscriber and dated yesterday. Setup downloads the issue and launches Main. open then walks
 * Main's splash and library tab to the downloaded tile, builds the reader from the intent that the
 * tile starts, and waits for the layout. tap, swipeForward and settleDrawer synthesize input and
 * advance the main looper. Every reader built is kept in readers, so the teardown can pause, stop
 * and destroy it. FlowListTest reuses these members through a plain instance.
 */
package com.evsanor.pressreader.android;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.pressreader.android.render.PageBox;
import com.evsanor.theheraldeedition.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.home.library.HomeFragment;
import app.orders.document.Document;
import app.home.library.SplashController;
import app.radio.tts.RadioListenFragment;
import k.a.a.a.startup.StartTest;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewspaperViewTest extends AppTest {
    /**
     * Yesterday in the system's calendar. ISSUE appends DAY in yyyyMMdd form to "hrld", and the
     * document's date is DAY's start of day in the system zone, so both name the same issue.
     */
    static final LocalDate DAY = LocalDate.now().minusDays(1);
    public static final String ISSUE = "hrld" + DAY.format(DateTimeFormatter.BASIC_ISO_DATE);

    /**
     * Public so a helper instance's caller sees every activity it opened; closeReaders walks this
     * list.
     */
    public final List<ActivityController<NewspaperView>> readers = new ArrayList<>();
    Main main;

    /** The subscriber's downloaded issue, and Main. */
    @Before
    public void downloadIssue() throws Exception {
        // commit, not apply, so the flag is written synchronously before the download and the
        // launch that follow.
        ServiceLocator.instance.getUserSettings().statePreferences.edit().putBoolean("newspaper_tooltip_shown", true).commit();
        Document document = new Document("hrld", Date.from(DAY.atStartOfDay(ZoneId.systemDefault()).toInstant()), "The Herald");
        // The document belongs to the service returned by signing in, and download runs before
        // Main launches, so the library has the issue to list.
        document.service = StartTest.signIn(101, "ac-101");
        document.download();
        main = launch();
    }

    @After
    public void closeReaders() {
        for (ActivityController<NewspaperView> reader : readers) {
            // Each reader goes through pause, stop and destroy in that order, so no activity
            // outlives its test.
            reader.pause().stop().destroy();
        }
    }

    /** Opens the issue from the library tab, with the extras given; waits for its layout. */
    public NewspaperView open(String... extras) throws Exception {
        // When Main starts on the splash, its try-for-free button is clicked so that HomeFragment
        // can become the current controller.
        if (main.getCurrentController() instanceof SplashController) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        await(() -> main.getCurrentController() instanceof HomeFragment && main.getCurrentController().getView() != null);
        ViewGroup tiles = main.getCurrentController().getView().findViewById(R.id.downloaded_issues);
        // Exactly one downloaded tile is expected: the issue from downloadIssue.
        await(() -> tiles.getChildCount() == 1);
        tiles.getChildAt(0).performClick();
        // The tile's click only records the started intent under Robolectric. The reader is then
        // built from that intent by hand, so extras can be added first.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // extras are key and value pairs: open("page_number", "3") puts page_number = "3". An odd
        // count reads past the end of the array on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Robolectric idles the main thread between the steps of the start, which a device does
        // not: the layout is read once the window is up, as on a device.
        TestScheduler io = new TestScheduler();
        // During setup, work sent to the io scheduler queues on the TestScheduler and runs only at
        // triggerActions, after setup has returned. The handler is reset in finally, so later code
        // gets the normal scheduler even if setup throws.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<NewspaperView> reader;
        try {
            reader = Robolectric.buildActivity(NewspaperView.class, intent).setup();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        readers.add(reader);
        io.triggerActions();
        NewspaperView view = reader.get();
        // The loading view going to GONE is the sign that the layout has been read.
        await(() -> view.loadingView.getVisibility() == View.GONE);
        return view;
    }

    /**
     * Runs the main looper's posted work that falls due within millis of simulated time.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the shown page (of the spread's box) at a point in page pixels. */
    static void tap(NewspaperView view, int box, float pageX, float pageY) {
        // box picks the page in the shown spread: 0 is the only box in single-page mode, and 0 or
        // 1 in a two-page spread.
        PageBox shown = view.renderView.getDisplayBox().getBoxes()[box];
        // Scales page pixels to screen pixels: a page 1000 wide drawn in a 500-wide rect maps
        // pageX 300 to rect.left + 150.
        float x = shown.rect.left + pageX * shown.rect.width() / shown.page.size.width;
        float y = shown.rect.top + pageY * shown.rect.height() / shown.page.size.height;
        long t = SystemClock.uptimeMillis();
        // A down and an up 40 ms apart at one point, then 400 ms of looper time for the tap to be
        // handled.
        view.renderView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.renderView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(400);
    }

    /** Runs the drawer's animation, which Robolectric does not draw. */
    static void settleDrawer(NewspaperView view) {
        // 20 steps of 50 ms give the animation 1000 ms of looper time, with computeScroll called
        // after each step to advance it.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            view.drawerLayout.computeScroll();
        }
    }

    /** Swipes the pages from right to left, to the next page. */
    static void swipeForward(NewspaperView view) {
        float y = view.renderView.getHeight() / 2f;
        // On a 1000-px-wide view the finger goes down at 900, moves to 720, 540, 360 and 180 in
        // 10-ms steps, and lifts at 90 after 50 ms.
        float from = view.renderView.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        view.renderView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.renderView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from - from * 0.2f * i, y, 0));
        }
        view.renderView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, from * 0.1f, y, 0));
        idleFor(400);
    }

    @Test
    public void opensTheIssueFromTheLibrary() throws Exception {
        NewspaperView view = open();
        assertEquals(ISSUE, view.issue.getId());
        assertEquals(5, view.issue.layout.getPages().size());
        assertTrue(view.issue.layout.hasArticles());
        // Without extras the reader opens on page 1.
        assertEquals(1, view.currentPage);
        assertTrue(texts(view).toString(), texts(view).contains("The Herald"));
    }

    @Test
    public void openingTakesThePageAndArticleExtras() throws Exception {
        NewspaperView view = open("page_number", "3", "article_id", ISSUE + "-4");
        assertEquals("the article's page wins over the page number", 4, view.currentPage);
        // The text view for the article is expected once 150 ms of looper time has run.
        idleFor(150);
        assertEquals(View.VISIBLE, view.smartFlowView.getVisibility());
        assertEquals(ISSUE + "-4", view.smartFlowView.getArticle().getId());
    }

    @Test
    public void anIssueWithoutPagesIsReportedAndClosed() throws Exception {
        // A sideloaded folder whose layout has an empty pages array. The reader is built on it
        // directly through issue_folder, bypassing open and the library.
        java.io.File folder = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "sideloaded");
        folder.mkdirs();
        java.nio.file.Files.write(new java.io.File(folder, "layout.json").toPath(), "{\"pages\":[]}".getBytes());
        Intent intent = new Intent(main, NewspaperView.class).putExtra("issue_folder", folder.getPath()).putExtra("issue_mid", 0L);
        ActivityController<NewspaperView> reader = Robolectric.buildActivity(NewspaperView.class, intent).setup();
        readers.add(reader);
        await(() -> reader.get().isFinishing());
        assertEquals("The issue's files are missing or damaged.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 1 is the value of Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(reader.get()).getResultCode());
    }

    @Test
    public void swipeAndSliderTurnThePagesAndTheControlsFollow() throws Exception {
        NewspaperView view = open();
        assertEquals(View.VISIBLE, view.toolbar.getVisibility());
        // 2100 ms of looper time is expected to be enough for the controls to hide by themselves.
        idleFor(2100);
        assertEquals("the controls hide by themselves after the layout loads", View.GONE, view.toolbar.getVisibility());
        // (20, 20) in page pixels is near the page's top-left corner; each tap there toggles the
        // controls.
        tap(view, 0, 20, 20);
        assertEquals("a tap on the page shows them", View.VISIBLE, view.toolbar.getVisibility());
        tap(view, 0, 20, 20);
        assertEquals(View.GONE, view.toolbar.getVisibility());

        swipeForward(view);
        assertEquals(2, view.currentPage);
        assertEquals(2, view.issue.currentPage);
        // The read page is recorded through PageReadAction, and the test waits until its list
        // contains page 2.
        await(() -> com.evsanor.pressreader.android.core.issues.PageReadAction.readPages(view.issue).contains("2"));

        view.pageViewToolbar.findViewById(R.id.tools_thumbnails).performClick();
        assertTrue(view.pageSlider.state.opened);
        idle();
        assertEquals("the slider shows the page being read", 2, view.pageSlider.loader.getCurrentPage().number);
        assertEquals(View.GONE, view.pageViewToolbar.getVisibility());
        // Selecting page 5 through the slider's listener must move both currentPage and the first
        // box's page.
        view.pageSlider.pageSelectionListener.onPageSelected(5);
        assertEquals(5, view.currentPage);
        assertEquals(5, view.renderView.getDisplayBox().getBoxes()[0].page.number);
    }

    @Test
    public void landscapeShowsSpreadsFromTheEvenPageAndTheToggleLocksTheMode() throws Exception {
        // The landscape qualifier applies to the activity that open builds after it.
        RuntimeEnvironment.setQualifiers("+land");
        NewspaperView view = open("page_number", "5");
        assertFalse("the issue's spreads are wide", view.isSinglePageMode());
        // Asked for page 5, a landscape spread opens at 4, the even page that starts the spread.
        assertEquals(4, view.currentPage);
        assertEquals(2, view.renderView.getDisplayBox().getBoxes().length);

        view.pageViewToolbar.findViewById(R.id.tools_page_mode).performClick();
        idle();
        assertTrue(view.isSinglePageMode());
        assertTrue(view.userSettings.isSinglePageForced("hrld"));
        // Re-applying the mode must keep the per-title lock set by the toggle.
        view.applyPageMode();
        assertTrue("the title's lock keeps it single", view.isSinglePageMode());

        view.userSettings.setSinglePageForced("hrld", false);
        // With the lock cleared and wideSpread false, the spread stays single; a double-page force
        // for the title then overrides that.
        view.wideSpread = false;
        view.applyPageMode();
        assertTrue("a phone keeps narrow spreads single", view.isSinglePageMode());
        view.userSettings.setDoublePageForced("hrld", true);
        view.applyPageMode();
        assertFalse(view.isSinglePageMode());
    }

    @Test
    public void portraitIsSinglePage() throws Exception {
        NewspaperView view = open("page_number", "5");
        // In portrait even a forced double page stays single, and page 5 is kept rather than moved
        // to an even page.
        view.userSettings.setDoublePageForced("hrld", true);
        view.applyPageMode();
        assertTrue(view.isSinglePageMode());
        assertEquals(5, view.currentPage);
    }

    @Test
    public void linksOnThePagesDialMailBrowseAndJump() throws Exception {
        NewspaperView view = open("page_number", "5");
        // Points in page pixels on page 5: the first three hit its dial, mail and web links, and
        // the fourth a link back to page 1.
        tap(view, 0, 300, 425);
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+15550100", dial.getData().getSchemeSpecificPart());
        tap(view, 0, 300, 495);
        Intent mail = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("letters@herald.example", mail.getData().getSchemeSpecificPart());
        tap(view, 0, 300, 565);
        assertEquals("http://herald.example/letters", shadowOf(view).getNextStartedActivity().getDataString());
        tap(view, 0, 100, 760);
        assertEquals("the page link leads to the front", 1, view.currentPage);

        // On the front page, (480, 330) is a section link to page 4. On page 4, (300, 550) opens
        // the gallery as the router's second entry. After back, (480, 760) is an article link to
        // page 5.
        tap(view, 0, 480, 330);
        assertEquals("the front's section link leads to Sport", 4, view.currentPage);
        tap(view, 0, 300, 550);
        assertTrue("the gallery opens over the pages", view.router.getBackstack().get(1).controller() instanceof MediaGalleryController);
        view.onBackPressed();
        tap(view, 0, 480, 760);
        assertEquals("the article link leads to the article's page", 5, view.currentPage);
    }

    @Test
    public void backClosesDialogsDrawerSliderAndTextViewBeforeTheReader() throws Exception {
        NewspaperView view = open("page_number", "4");
        // A volume key is not consumed while no dialog is open, so onKeyDown returns false.
        assertFalse("no dialog takes keys", view.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)));
        // Page 4's gallery point pushes the gallery before the drawer opens, so back has two
        // layers to close, in that order.
        tap(view, 0, 300, 550);
        view.pageViewToolbar.findViewById(R.id.tools_title).performClick();
        settleDrawer(view);
        assertTrue(view.drawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        view.onBackPressed();
        assertEquals("the gallery goes first", 1, view.router.getBackstackSize());
        assertTrue(view.drawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        view.onBackPressed();
        settleDrawer(view);
        assertFalse(view.drawerLayout.isDrawerOpen(android.view.Gravity.LEFT));

        view.pageViewToolbar.findViewById(R.id.tools_switch_to_sf).performClick();
        idle();
        // The slider opens over the text view. Back then closes the slider first, then the text
        // view, and only the third back finishes the activity.
        view.pageSlider.setOpened(true);
        assertEquals(View.VISIBLE, view.smartFlowView.getVisibility());
        view.onBackPressed();
        assertFalse(view.pageSlider.state.opened);
        assertEquals(View.VISIBLE, view.smartFlowView.getVisibility());
        view.onBackPressed();
        assertEquals(View.GONE, view.smartFlowView.getVisibility());
        assertFalse(view.isFinishing());
        view.onBackPressed();
        assertTrue(view.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listenOpensTheRadioAtThePagesArticle() throws Exception {
        NewspaperView view = open("page_number", "3");
        view.pageViewToolbar.findViewById(R.id.tools_listen).performClick();
        // The radio fragment arrives asynchronously, so the wait checks that the top of the
        // reader's backstack is a RadioListenFragment.
        await(() -> view.getRouter().getBackstackSize() > 0
                && view.getRouter().getBackstack().get(view.getRouter().getBackstackSize() - 1).controller() instanceof RadioListenFragment);
        RadioListenFragment radio = (RadioListenFragment) view.getRouter().getBackstack().get(view.getRouter().getBackstackSize() - 1).controller();
        // issue_article_id joins the issue id and the article id with a colon; page 3's article is
        // ISSUE-3.
        assertEquals(ISSUE + ":" + ISSUE + "-3", radio.getArgs().getString("issue_article_id"));
        TextView headline = radio.getView().findViewById(R.id.radio_article_headline);
        // The headline fills in asynchronously and must match page 3's article.
        await(() -> "Local bakery chain opens its tenth shop".equals(headline.getText().toString()));
    }
}
