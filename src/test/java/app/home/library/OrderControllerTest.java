/*
 * Tests of OrderController, opened by a VIEW intent whose path is the cid and the day and whose
 * extra forces the order screen. YESTERDAY and OTHER are fixed when the class loads. day() gives
 * the compact form used in the intent and in the arguments; date() gives the midnight Date that
 * the calendar and DateFormat compare against. orderAndDownload is also used by HomeFragmentTest
 * to reach the library with an issue already downloaded. tap sends a raw down and up to the
 * calendar, then idles.
 */
package app.home.library;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.pressreader.android.thumbnail.NewspaperDownloadProgress;
import com.evsanor.pressreader.android.view.CalendarView;
import com.evsanor.theheraldeedition.android.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.core.subscription.local.SubscriptionLookup;
import app.orders.OrderHelperTest;
import app.orders.document.Document;
import app.radio.tts.RadioListenFragment;
import start.AppTest;

import static k.a.a.a.startup.StartTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OrderControllerTest extends AppTest {
    static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);

    /** Another day of the same month with an issue of The Herald (it comes out every day). */
    static final LocalDate OTHER = YESTERDAY.getMonth() == LocalDate.now().getMonth() ? LocalDate.now() : YESTERDAY.minusDays(1);

    static String day(LocalDate date) {
        // BASIC_ISO_DATE on a LocalDate yields eight digits with no separators, the form the
        // intent path and the radio's issue_date argument use.
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static Date date(LocalDate date) {
        // Midnight in the system zone, so positionOf and the FULL date text match what the screen
        // computes for the same day.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Main started by a notification for the order screen of the issue, past the splash as a new user goes. */
    static Main open(String cid, String day) throws InterruptedException {
        Main main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://theheraldedition.example/" + cid + "/" + day))
                .putExtra("forceOpenViewController", "OrderController"));
        if (main.getCurrentController() instanceof SplashController) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        await(() -> main.getCurrentController() instanceof OrderController);
        return main;
    }

    static <T extends View> T view(Main main, int id) {
        return main.getCurrentController().getView().findViewById(id);
    }

    static boolean thumbnailLoaded(Main main) {
        // A BitmapDrawable means the cover image arrived. A placeholder can be non-null without
        // being one, as the last test shows.
        return ((ImageView) view(main, R.id.thumbnail)).getDrawable() instanceof BitmapDrawable;
    }

    static String dateText(Main main) {
        return ((TextView) view(main, R.id.issue_date)).getText().toString();
    }

    static void tap(View view, PointF at) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the view sees a tap and not a long press.
        // Coordinates are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // idle lets the click handlers run before the caller asserts.
        idle();
    }

    static NewspaperDownloadProgress progress(Main main) {
        return view(main, R.id.order_download_progress);
    }

    @Test
    public void notificationOpensTheIssueWithThumbnailDateSwitchAndCalendar() throws Exception {
        signIn(101, "ac-101");
        Main main = open("hrld", day(YESTERDAY));
        // OK stays disabled until the issue's details load, so the wait covers both the thumbnail
        // and the button.
        await(() -> thumbnailLoaded(main) && view(main, R.id.order_btn_ok).isEnabled());
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(date(YESTERDAY)), dateText(main));
        SwitchCompat subscribe = view(main, R.id.order_cb_subscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        assertFalse(subscribe.isChecked());
        CalendarView calendar = view(main, R.id.calendar_view);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        // positionOf returns null for a day the calendar does not show.
        assertNotNull(calendar.positionOf(date(YESTERDAY)));
        // Listen and the download progress stay hidden before anything is ordered.
        assertEquals(View.GONE, view(main, R.id.toolbar_listen).getVisibility());
        assertEquals(View.GONE, progress(main).getVisibility());
    }

    @Test
    public void pickingADateInTheCalendarMovesDateAndThumbnail() throws Exception {
        Main main = open("hrld", day(YESTERDAY));
        await(() -> thumbnailLoaded(main) && view(main, R.id.order_btn_ok).isEnabled());
        ImageView thumbnail = view(main, R.id.thumbnail);
        // Keeps the old drawable, because the date text changes at once but the new thumbnail
        // loads later; the wait ends only on a different object.
        Object before = thumbnail.getDrawable();
        CalendarView calendar = view(main, R.id.calendar_view);
        tap(calendar, calendar.positionOf(date(OTHER)));
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(date(OTHER)), dateText(main));
        await(() -> thumbnailLoaded(main) && thumbnail.getDrawable() != before);
    }

    @Test
    public void subscribeSwitchTogglesTheTitlesSubscription() throws Exception {
        Service service = signIn(101, "ac-101");
        Main main = open("hrld", day(YESTERDAY));
        SwitchCompat subscribe = view(main, R.id.order_cb_subscribe);
        await(() -> subscribe.getVisibility() == View.VISIBLE);
        subscribe.performClick();
        idle();
        // find returns the cid while the title is subscribed and null once the switch is turned
        // off again.
        assertEquals("hrld", SubscriptionLookup.INSTANCE.find("hrld", service));
        subscribe.performClick();
        idle();
        assertNull(SubscriptionLookup.INSTANCE.find("hrld", service));
    }

    /** Orders the issue with OK and waits until it is downloaded. */
    static Main orderAndDownload() throws Exception {
        signIn(101, "ac-101");
        Main main = open("hrld", day(YESTERDAY));
        // The OK button is enabled only after the issue loads; clicking earlier would do nothing.
        await(() -> view(main, R.id.order_btn_ok).isEnabled());
        view(main, R.id.order_btn_ok).performClick();
        // Progress 100 marks the end of the download, not just its start.
        await(() -> progress(main).getProgress() == 100);
        return main;
    }

    @Test
    public void okOrdersTheIssueAndShowsItsDownload() throws Exception {
        Main main = orderAndDownload();
        NewspaperDownloadProgress progress = progress(main);
        assertEquals("Downloaded", progress.getText().toString());
        assertFalse(progress.isError());
        // Looks up the ordered issue by cid and midnight date in the catalog.
        Document document = ServiceLocator.instance.getCatalogService().findDocument("hrld", date(YESTERDAY));
        assertTrue(document.isDownloaded());

        // a failed download shows its error; a tap on it tries again
        document.getLayoutFile().delete();
        // Deleting the layout file and setting downloadFailed puts the document in a failed state
        // that the progress view shows as an error.
        document.downloadFailed = true;
        await(progress::isError);
        assertEquals("The download failed. Tap to try again.", progress.getText().toString());
        // Tapping the error restarts the download, which must end at 100 with the error cleared.
        progress.performClick();
        await(() -> progress.getProgress() == 100 && !progress.isError());
        assertTrue(document.isDownloaded());
    }

    @Test
    public void aGuestSignsInFromTheOrdersPromptAndTheOrderGoesOnForThatAccount() throws Exception {
        Main main = open("hrld", day(YESTERDAY));
        await(() -> view(main, R.id.order_btn_ok).isEnabled());
        // As a guest, OK asks to sign in instead of ordering.
        view(main, R.id.order_btn_ok).performClick();
        AlertDialog prompt = OrderHelperTest.awaitDialog();
        assertEquals("Sign in to your herald account to read this issue.", OrderHelperTest.message(prompt));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) main.findViewById(R.id.authorization_user_name_edit)).setText("reader@herald.example");
        ((EditText) main.findViewById(R.id.authorization_password_edit)).setText("morning-edition");
        main.findViewById(R.id.authorization_btn_authorize).performClick();
        // After authorizing, the pending order resumes for the new account without another tap on
        // OK.
        await(() -> progress(main).getProgress() == 100);
        assertEquals("ac-101", ServiceLocator.instance.getServiceManager().getCurrentService().getAccessCode());
        assertEquals("Downloaded", progress(main).getText().toString());
        // dialog() returning null shows that no error prompt was left open.
        assertNull("the order ends without an error", OrderHelperTest.dialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listenShowsForADownloadedIssueAndOpensTheRadio() throws Exception {
        Main main = orderAndDownload();
        View listen = view(main, R.id.toolbar_listen);
        // Listen appears only once the issue is downloaded, and not at once, so the test waits.
        await(() -> listen.getVisibility() == View.VISIBLE);
        listen.performClick();
        await(() -> main.getCurrentController() instanceof RadioListenFragment);
        Bundle args = main.getCurrentController().getArgs();
        assertEquals("hrld", args.getString("issue_cid"));
        assertEquals(day(YESTERDAY), args.getString("issue_date"));
    }

    @Test
    public void pickedDateSurvivesRecreationAndMissingArgumentsDoNotCrash() throws Exception {
        Main main = open("hrld", day(YESTERDAY));
        await(() -> view(main, R.id.order_btn_ok).isEnabled());
        CalendarView calendar = view(main, R.id.calendar_view);
        OrderController controller = (OrderController) main.getCurrentController();
        tap(calendar, calendar.positionOf(date(OTHER)));
        main.recreate();
        idle();
        // recreate() replaces the activity; the old controller instance reports the new one.
        Main recreated = (Main) controller.getActivity();
        await(() -> recreated.getCurrentController() instanceof OrderController && recreated.getCurrentController().getView() != null);
        // Restoring the backstack must not add a second OrderController.
        assertEquals(1, recreated.getRouter().getBackstack().stream().filter(t -> t.controller() instanceof OrderController).count());
        await(() -> dateText(recreated).length() > 0);
        // The date picked before recreation is kept, not reset to the intent's day.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(date(OTHER)), dateText(recreated));

        // With null arguments the screen falls back to today and leaves OK disabled rather than
        // crashing.
        ServiceLocator.instance.getPageController().showOrder(recreated.getRouter(), null, null);
        await(() -> dateText(recreated).length() > 0);
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()), dateText(recreated));
        assertFalse(view(recreated, R.id.order_btn_ok).isEnabled());
    }

    @Test
    public void issueAndOkFollowTheOfferedDatesAndTheCalendarTheSetting() throws Exception {
        // Uses yesterday, or the day before when yesterday is a Friday, so the requested day is
        // never a Friday.
        LocalDate notFriday = YESTERDAY.getDayOfWeek() == java.time.DayOfWeek.FRIDAY ? YESTERDAY.minusDays(1) : YESTERDAY;
        // The setting is changed before open so the screen reads it when built and hides the
        // calendar.
        ServiceLocator.instance.getAppSettings().getOrderConfig().setCalendarHidden(true);
        Main main = open("hrmg", day(notFriday));
        CalendarView calendar = view(main, R.id.calendar_view);
        // An issue that is not offered leaves the thumbnail area invisible and OK disabled.
        await(() -> calendar.getVisibility() == View.GONE && view(main, R.id.thumbnailView).getVisibility() == View.INVISIBLE);
        assertFalse(view(main, R.id.order_btn_ok).isEnabled());
        ImageView thumbnail = view(main, R.id.thumbnail);
        assertNotNull(thumbnail.getDrawable());
        // The thumbnail has a drawable, but not a loaded bitmap.
        assertFalse(thumbnailLoaded(main));
        // a guest may not subscribe to titles
        assertEquals(View.GONE, view(main, R.id.order_cb_subscribe).getVisibility());
    }
}
