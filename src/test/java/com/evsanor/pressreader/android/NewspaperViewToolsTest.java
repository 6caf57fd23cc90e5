/*
 * Drives the reading screen's tools in Robolectric: the action popup, the action menu, the panel,
 * favourites, the calendar, search, activity results, storage broadcasts and rotation. The shared
 * NewspaperViewTest helper downloads the issue before each test and closes the opened readers
 * after it. Small helpers read the newest popup, list the menu's entries and open the menu through
 * a More view and then the popup's second button. Each test clicks views or dispatches touches,
 * broadcasts, results or configuration changes, then checks the screen, the stored preferences,
 * the server's data or the started and finishing activities. When a setting recreates the screen,
 * the test fetches the new instance again through reader.readers.
 */
package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.search.SearchView;
import com.evsanor.pressreader.android.view.CalendarView;
import com.evsanor.pressreader.android.widget.menu.ActionMenuItem;
import com.evsanor.theheraldeedition.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.orders.document.Document;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading screen's menus and tools, on the subscriber's issue opened from the library tab. */
public class NewspaperViewToolsTest extends AppTest {
    /**
     * One helper instance per test holds the opened screens, and tests reach the live
     * NewspaperView through its readers list.
     */
    final NewspaperViewTest reader = new NewspaperViewTest();

    /**
     * Runs before every test, so each test starts from the same downloaded issue; the method after
     * the test closes what open left behind.
     */
    @Before
    public void downloadIssue() throws Exception {
        reader.downloadIssue();
    }

    @After
    public void closeReaders() {
        reader.closeReaders();
    }

    /** The buttons of the action popup shown last: listen, more. */
    static ViewGroup actionButtons() {
        // Robolectric's application shadow keeps only the most recent popup window, so after
        // several taps this is the one shown last; the assertion fails the test if it was already
        // dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Child 0 is listen and child 1 is More, the order that openMenu and the tap test rely on.
        return (ViewGroup) popup.getContentView();
    }

    /** The entries of the open action menu, as shown. */
    static List<String> menu(NewspaperView view) {
        List<String> entries = new ArrayList<>();
        // The adapter is read on every pass, so the list holds exactly what the menu's list view
        // shows right now, in display order.
        for (int i = 0; i < view.actionMenu.getListView().getAdapter().getCount(); i++) {
            ActionMenuItem item = (ActionMenuItem) view.actionMenu.getListView().getAdapter().getItem(i);
            // An item with a value reads as "title: value", for example "Smart zoom: Off"; one
            // without, such as "Settings", is its title alone.
            entries.add(item.value != null ? item.title + ": " + item.value : item.title);
        }
        return entries;
    }

    /** Opens the action menu through the toolbar's or the panel's More and the popup's More. */
    static void openMenu(NewspaperView view, View more) {
        // idle runs the main looper's queued work, so the popup shown by the first click is in
        // place before its second button is clicked.
        more.performClick();
        idle();
        actionButtons().getChildAt(1).performClick();
        idle();
        assertTrue(view.actionMenu.isShowing());
    }

    /** The radio that the tap opens shows the article's picture, which Robolectric decodes from its file only with native graphics. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTapOnAnArticleOffersItsActionsAtTheTap() throws Exception {
        // Opening at page 2 makes that page the first display box, which the coordinate check
        // below converts back to page units.
        NewspaperView view = reader.open("page_number", "2");
        // A tap on the page highlights the article under it, which is expected to be the issue's
        // article -2.
        NewspaperViewTest.tap(view, 0, 300, 200);
        assertEquals(NewspaperViewTest.ISSUE + "-2", view.renderView.getHighlightedArticle().getId());
        com.evsanor.pressreader.android.render.PageBox box = view.renderView.getDisplayBox().getBoxes()[0];
        // Maps the anchor's screen y back to page units: subtract the box's top, then scale by the
        // page height over the box height. A 1000-unit page drawn 500 px tall from 100 px puts an
        // anchor at 200 px at (200 − 100) × 1000 / 500 = 200.
        float y = (view.actionAnchor.getY() - box.rect.top) * box.page.size.height / box.rect.height();
        assertEquals("the popup stands at the tap", 200, y, 1);
        // Child 0 is listen; it pushes the radio controller, so the top of the router's backstack
        // is inspected.
        actionButtons().getChildAt(0).performClick();
        idle();
        java.util.List<com.bluelinelabs.conductor.RouterTransaction> screens = view.getRouter().getBackstack();
        com.bluelinelabs.conductor.Controller top = screens.get(screens.size() - 1).controller();
        assertTrue(top instanceof app.radio.tts.RadioListenFragment);
        android.os.Bundle radio = top.getArgs();
        // The radio's arguments carry the title id, the issue's date (its id without the first
        // four characters) and the article as issue id, a colon and article id.
        assertEquals("hrld", radio.getString("issue_cid"));
        assertEquals(NewspaperViewTest.ISSUE.substring(4), radio.getString("issue_date"));
        assertEquals(NewspaperViewTest.ISSUE + ":" + NewspaperViewTest.ISSUE + "-2", radio.getString("issue_article_id"));
        // Request code 3 is the one the results test below feeds back through
        // dispatchActivityResult to show the radio's article.
        assertEquals(3, radio.getInt("requestForResult"));

        // A second tap brings the popup back so that its More can be tried; More opens the menu
        // and also clears the highlight.
        NewspaperViewTest.tap(view, 0, 300, 200);
        actionButtons().getChildAt(1).performClick();
        idle();
        assertTrue("more opens the menu", view.actionMenu.isShowing());
        assertNull("more takes the highlight away", view.renderView.getHighlightedArticle());
    }

    @Test
    public void theTextViewOpensAndClosesAndTheArticleViewSettingKeepsTheArticle() throws Exception {
        // Page 4 holds the article whose headline the text view must show.
        NewspaperView view = reader.open("page_number", "4");
        view.pageViewToolbar.findViewById(R.id.tools_switch_to_sf).performClick();
        idle();
        assertEquals(View.VISIBLE, view.smartFlowView.getVisibility());
        assertTrue(texts(view).contains("Harbour Rovers win the cup at home"));
        // Panel action 0 goes back to the page view and hides the text view.
        view.drawerPanel.actionViews[0].performClick();
        idle();
        assertEquals("the panel's page view closes it", View.GONE, view.smartFlowView.getVisibility());

        // Panel action 1 opens the text view again, so the panel's More now leads to the text
        // view's menu, which starts with font size.
        view.drawerPanel.actionViews[1].performClick();
        idle();
        openMenu(view, view.drawerPanel.getMoreView());
        assertEquals("[Font size, Settings, New article view: Off]", menu(view).toString());
        // Item 2 turns the new article view on and recreates the screen, so the old reference is
        // stale and the new screen is fetched from the reader list.
        view.actionMenu.performItemClick(2);
        idle();
        assertTrue(ServiceLocator.instance.getUserSettings().isNewArticleView());
        NewspaperView recreated = reader.readers.get(0).get();
        // The recreated screen loads the issue again; the text view and its article are checked
        // only once the loading view is gone, and the article must still be -4.
        await(() -> recreated.loadingView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, recreated.smartFlowView.getVisibility());
        assertEquals(NewspaperViewTest.ISSUE + "-4", recreated.smartFlowView.getArticle().getId());
    }

    @Test
    public void theFavouriteButtonKeepsTheTitleOnTheServer() throws Exception {
        NewspaperView view = reader.open();
        // The title arrives asynchronously, so its favourite flag is read only once it is set.
        await(() -> view.newspaperTitle != null);
        assertFalse(view.newspaperTitle.favorite);
        assertEquals(View.VISIBLE, view.favoriteButton.getVisibility());
        // The flag flips at once on click, but the server's favourites list changes later, so the
        // catalog repository is awaited.
        view.favoriteButton.performClick();
        assertTrue(view.newspaperTitle.favorite);
        await(() -> ServiceLocator.instance.getCatalogRepository().getFavorites(view.serviceManager.findService(view.issue.getServiceName())).contains("hrld"));
        // Finishing and opening again makes the new screen read the flag from a fresh load.
        view.finish();

        NewspaperView again = reader.open();
        await(() -> again.newspaperTitle != null);
        assertTrue("the server keeps it", again.newspaperTitle.favorite);
        // Panel action 3 turns the favourite off, like the toolbar button.
        again.drawerPanel.actionViews[3].performClick();
        idle();
        assertFalse(again.newspaperTitle.favorite);
        await(() -> ServiceLocator.instance.getCatalogRepository().getFavorites(again.serviceManager.findService(again.issue.getServiceName())).isEmpty());
    }

    @Test
    public void theSettingsMenuChangesAndKeepsTheSettings() throws Exception {
        NewspaperView view = reader.open();
        openMenu(view, view.pageViewToolbar.findViewById(R.id.tools_more));
        // Items are indexed from 0, so 1 is smart zoom, 2 is full screen and 3 is highlights in
        // full screen.
        assertEquals("[Settings, Smart zoom: Off, Full screen: On, Highlights in full screen: On]", menu(view).toString());
        view.actionMenu.performItemClick(1);
        idle();
        // Each getBoolean uses the opposite default, so the check fails if the key was never
        // written.
        assertTrue(view.userSettings.preferences.getBoolean("smart_zoom", false));
        openMenu(view, view.pageViewToolbar.findViewById(R.id.tools_more));
        // No idle comes before this check, so the preference is written synchronously on click.
        view.actionMenu.performItemClick(3);
        assertFalse(view.userSettings.preferences.getBoolean("show_highlight_full_screen", true));
        openMenu(view, view.pageViewToolbar.findViewById(R.id.tools_more));
        // The full screen item is stored under the single_tap_zoom key and recreates the screen,
        // which is then fetched again.
        view.actionMenu.performItemClick(2);
        idle();
        assertFalse(view.userSettings.preferences.getBoolean("single_tap_zoom", true));
        NewspaperView recreated = reader.readers.get(0).get();
        await(() -> recreated.loadingView.getVisibility() == View.GONE);
        assertFalse(recreated.isFullScreenMode());

        // In the text view the panel's menu starts with font size, at item 0.
        recreated.pageViewToolbar.findViewById(R.id.tools_switch_to_sf).performClick();
        idle();
        openMenu(recreated, recreated.drawerPanel.getMoreView());
        // The first text of the text view's first child is measured before and after the font size
        // item is clicked.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) recreated.smartFlowView).getChildAt(0)).getChildAt(0);
        float size = text.getTextSize();
        recreated.actionMenu.performItemClick(0);
        assertTrue("the font grows", text.getTextSize() > size);
    }

    @Test
    public void theCalendarOffersTheServersDatesAndOpensAnother() throws Exception {
        NewspaperView view = reader.open();
        // Another issue on the device, of the same month: the day before, or today on the first.
        LocalDate other = NewspaperViewTest.DAY.getDayOfMonth() > 1 ? NewspaperViewTest.DAY.minusDays(1) : NewspaperViewTest.DAY.plusDays(1);
        // A second issue of the same title, dated at local midnight of the other day and sharing
        // the screen's service so that it is listed with the opened issue.
        Document another = new Document("hrld", Date.from(other.atStartOfDay(ZoneId.systemDefault()).toInstant()), "The Herald");
        another.service = view.issue.service;
        another.download();
        // The loader's dates come from the server; waiting for 7 entries and the title means the
        // calendar is filled before it opens.
        await(() -> view.newspaperTitle != null && view.issueDatesLoader.dates.size() == 7);
        assertTrue(view.issueDatesLoader.dates.contains(NewspaperViewTest.DAY.toString()));
        // Clicking the title opens the left drawer with the calendar; settleDrawer lets its
        // animation finish.
        view.pageViewToolbar.findViewById(R.id.tools_title).performClick();
        NewspaperViewTest.settleDrawer(view);
        CalendarView calendar = view.drawerPanel.getCalendarView();
        assertTrue(calendar.isShown());

        // Tapping the open issue's own date only closes the drawer and keeps the screen.
        tapDay(calendar, view.issue.getIssueDate());
        NewspaperViewTest.settleDrawer(view);
        assertFalse("the same date closes the drawer", view.drawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        assertFalse(view.isFinishing());

        // Another date starts a new reader with that issue's id and finishes this screen.
        tapDay(calendar, another.issueDate);
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(another.getId(), next.getStringExtra("issue_id"));
        assertTrue(view.isFinishing());
    }

    /**
     * Taps a date's cell with a down and an up event at the point the calendar reports. Both
     * events share one timestamp, so the calendar sees a tap with no movement or delay.
     */
    static void tapDay(CalendarView calendar, Date day) {
        PointF at = calendar.positionOf(day);
        // positionOf returns null when the date's month is not shown, and this assertion turns
        // that into a clear failure.
        assertNotNull("the day's month shows", at);
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    @Test
    public void searchFindsTheTextInTheIssueAndMarksIt() throws Exception {
        // Page 2 has no match, so any match found afterwards must come from the search moving to
        // another page.
        NewspaperView view = reader.open("page_number", "2");
        SearchView search = view.pageViewToolbar.getSearchView();
        search.getTextView().setText("harbour rovers");
        assertTrue("page 2 has none", view.renderView.getSearchMatches().isEmpty());
        // Setting the text alone does not search; the editor's search action starts it.
        search.getTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The search moves to page 4, the page with the phrase, and marks its article.
        assertEquals(4, view.currentPage);
        assertEquals(NewspaperViewTest.ISSUE + "-4", view.renderView.getSearchMatches().get(0).getId());
    }

    @Test
    public void resultsOfOtherScreensAreRoutedByTheirRequest() throws Exception {
        NewspaperView view = reader.open("page_number", "2");
        // Request 3 with result 3 carries an article id back, as the radio does; the reader shows
        // that article's page, 5, and highlights the article.
        view.dispatchActivityResult(3, 3, new Intent().putExtra("article_id", NewspaperViewTest.ISSUE + "-5"));
        assertEquals("the radio's article is shown", 5, view.renderView.getDisplayBox().getBoxes()[0].page.number);
        assertEquals(NewspaperViewTest.ISSUE + "-5", view.renderView.getHighlightedArticle().getId());
        // Request 1 moves to the page number in the data even when the result is canceled.
        view.dispatchActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra("page_number", 3));
        assertEquals(3, view.currentPage);
        // Request 511 finishes the screen only on RESULT_OK; a cancel leaves it open.
        view.dispatchActivityResult(511, Activity.RESULT_CANCELED, null);
        assertFalse(view.isFinishing());
        view.dispatchActivityResult(511, Activity.RESULT_OK, null);
        assertTrue(view.isFinishing());

        NewspaperView other = reader.open();
        // Request 1 with result 1 finishes this reader and passes 1 on as its own result code.
        other.dispatchActivityResult(1, 1, null);
        assertTrue(other.isFinishing());
        assertEquals("a chain of readers closes", 1, shadowOf(other).getResultCode());
    }

    @Test
    public void lostFilesAreDownloadedAgainAndTheReaderFollowsTheIssuesEvents() throws Exception {
        NewspaperView view = reader.open();
        // After the content is cleared, a pause and resume make the reader download the issue
        // again; the wait ends when the layout is back and the progress bar is hidden.
        view.issue.clearContent();
        reader.readers.get(0).pause().resume();
        await(() -> view.issue.layout != null && view.downloadProgress.getVisibility() == View.GONE);
        assertTrue(view.issue.isDownloaded());
        assertEquals(5, view.issue.layout.getPages().size());
        // The reloaded issue has all five pages, and the reader shows page 1.
        assertEquals(1, view.renderView.getDisplayBox().getBoxes()[0].page.number);
    }

    /** The system's word on the storage (Robolectric's manifest receivers match the action alone). */
    static void storage(String action) {
        // The broadcast reaches the manifest receivers for the action; idle delivers it before the
        // caller checks the dialog.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void lostStorageStopsTheReaderUntilItComesBack() throws Exception {
        NewspaperView view = reader.open("page_number", "3");
        // The issue's layout goes with the storage (the page images are drawn from memory meanwhile).
        File layout = view.issue.getLayoutFile();
        File away = new File(layout.getPath() + "-away");
        // The layout is renamed away before the unmount broadcast, so the reader finds its file
        // gone.
        assertTrue(layout.renameTo(away));
        storage(Intent.ACTION_MEDIA_UNMOUNTED);
        assertTrue(view.storageErrorDialog.isShowing());
        // Restoring the file before the mount broadcast lets the reader close the dialog and stay
        // on page 3.
        assertTrue(away.renameTo(layout));
        storage(Intent.ACTION_MEDIA_MOUNTED);
        assertFalse(view.storageErrorDialog.isShowing());
        assertEquals(3, view.renderView.getDisplayBox().getBoxes()[0].page.number);

        // The second round uses the removal action, and cancelling the error dialog finishes the
        // screen.
        assertTrue(layout.renameTo(away));
        storage(Intent.ACTION_MEDIA_REMOVED);
        view.storageErrorDialog.cancel();
        idle();
        assertTrue("cancel ends reading", view.isFinishing());
    }

    @Test
    public void rotationShowsTheSpreadOfThePage() throws Exception {
        NewspaperView view = reader.open("page_number", "5");
        // In portrait, page 5 is shown alone.
        assertTrue(view.isSinglePageMode());
        // Landscape qualifiers and a configuration change switch the reader to a spread;
        // idleFor(300) lets the delayed relayout run.
        RuntimeEnvironment.setQualifiers("+land");
        reader.readers.get(0).configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        NewspaperViewTest.idleFor(300);
        assertFalse(view.isSinglePageMode());
        // The spread that holds page 5 starts at page 4 and has two display boxes.
        assertEquals(4, view.currentPage);
        assertEquals(2, view.renderView.getDisplayBox().getBoxes().length);
    }
}
