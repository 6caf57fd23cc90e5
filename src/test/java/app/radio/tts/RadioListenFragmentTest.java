/*
 * Exercises the text-to-speech radio screen under Robolectric, opening it through the app's
 * navigator over a launched Main. The helpers sign in, put today's issue on the device, build the
 * issue arguments and open the radio, waiting until its player leaves the connecting state.
 * model() fetches the RadioListenViewModel the screen itself uses, so tests can read playback
 * state and push positions into it. Robolectric's TextToSpeech shadow records what was spoken and
 * which engine was requested, and engineReady() fires its init callback. Voice data checks and
 * installs are driven through activity results on Main.
 */
package app.radio.tts;

import android.app.Activity;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.pressreader.android.radio.ui.widget.HomeFeedRadioPagePreview;
import com.evsanor.pressreader.android.radio.ui.widget.RadioPagePreview;
import com.evsanor.pressreader.android.view.DotPager;
import com.evsanor.theheraldeedition.android.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.home.library.HomeFragment;
import app.home.library.SplashController;
import app.orders.document.Document;
import app.radio.di.RadioComponentImpl;
import app.radio.viewmodel.RadioListenViewModel;
import k.a.a.a.startup.StartTest;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio as the navigator opens it over Main: the reading screen and the order screen call showRadio. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioListenFragmentTest extends AppTest {
    /**
     * The headlines in article order. The article id ending in -3 opens HEADLINES[2], so article
     * numbers count from 1.
     */
    static final String[] HEADLINES = {"Council approves the new harbour bridge", "Schools open for the summer fair",
            "Local bakery chain opens its tenth shop", "Harbour Rovers win the cup at home", "Marathon draws a record field"};
    /**
     * BASIC_ISO_DATE gives eight digits, year then month then day, with no separators; this fills
     * issue_date and forms article ids.
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    /** Main past the splash, on the library tab. */
    static Main main() throws Exception {
        Main main = launch();
        // The splash shows only on some starts. Its try button moves past it, and the wait below
        // holds until the library tab is current.
        if (main.getCurrentController() instanceof SplashController) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        await(() -> main.getCurrentController() instanceof HomeFragment);
        return main;
    }

    /** Today's Herald downloaded for the account. */
    static void download(Service service) {
        // The issue date is the start of today in the device's zone, so it matches the TODAY used
        // in issue arguments.
        Document d = new Document("hrld", Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()), "The Herald");
        // The service is set before download() so the downloaded issue belongs to that account.
        d.service = service;
        d.download();
    }

    static Bundle issue(String articleId) {
        Bundle args = new Bundle();
        args.putString("issue_cid", "hrld");
        args.putString("issue_date", TODAY);
        // Without an article id the radio starts from the issue's first article; tests that pass
        // null then wait for HEADLINES[0].
        if (articleId != null) {
            args.putString("issue_article_id", articleId);
        }
        return args;
    }

    /** Opens the radio through the navigator, as the reading and order screens do, and waits for its first article or failure. */
    static RadioListenFragment radio(Main main, Bundle args) throws Exception {
        ServiceLocator.instance.getRouter().showRadio(main.getRouter(), args, 3);
        // Waits until both the screen is the current controller and its view exists, because
        // view() and model() need them.
        await(() -> main.getCurrentController() instanceof RadioListenFragment && main.getCurrentController().getView() != null);
        RadioListenFragment radio = (RadioListenFragment) main.getCurrentController();
        // Leaving STATE_CONNECTING means the first article has loaded or failed to load.
        await(() -> model(radio).getPlayer().getPlaybackState().getValue().getState() != PlaybackState.STATE_CONNECTING);
        return radio;
    }

    static RadioListenViewModel model(RadioListenFragment radio) {
        // Using the fragment's own store with the radio component's factory returns the instance
        // the screen already made, not a new one.
        RadioComponentImpl component = (RadioComponentImpl) ServiceLocator.instance.getRadioComponent();
        return new ViewModelProvider(radio.getViewModelStore(), component.getViewModelFactoryProvider().get()).get(RadioListenViewModel.class);
    }

    static <T extends View> T view(RadioListenFragment radio, int id) {
        // The generic return lets callers assign the result to ImageView, SeekBar or DotPager
        // without a cast; a wrong type fails with ClassCastException at the assignment.
        return radio.getView().findViewById(id);
    }

    static String text(RadioListenFragment radio, int id) {
        return ((TextView) view(radio, id)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        // Reads the message view by the platform's android.R.id.message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The speech engine answers that it is ready. */
    static TextToSpeech engineReady() {
        // Takes the engine the screen made most recently, so this must run after the radio has
        // opened.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Until the stored init listener is called with SUCCESS, nothing is spoken and the speed
        // button stays disabled, as transportFollowsThePlayer shows.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void opensIssueAtArticleAndReadsOn() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        download(s);
        // The article id is the issue id, TODAY and -3, so the third article, HEADLINES[2], opens
        // first.
        RadioListenFragment radio = radio(main(), issue("hrld" + TODAY + "-3"));
        assertEquals(HEADLINES[2], text(radio, R.id.radio_article_headline));
        assertEquals("The Herald", text(radio, R.id.radio_toolbar_title));
        assertEquals("0:00", text(radio, R.id.radio_toolbar_current_position));
        ImageView masthead = view(radio, R.id.radio_toolbar_masthead);
        assertEquals(View.VISIBLE, masthead.getVisibility());
        assertNotNull(masthead.getDrawable());
        // the article's picture shows, over the page sheet
        assertEquals(0, ((ViewSwitcher) view(radio, R.id.article_preview_switcher)).getDisplayedChild());
        assertNotNull(((ImageView) view(radio, R.id.article_preview_image)).getDrawable());
        ViewGroup parent = (ViewGroup) view(radio, R.id.article_preview_switcher).getParent();
        assertTrue(parent.getChildAt(0) instanceof RadioPagePreview && !(parent.getChildAt(0) instanceof HomeFeedRadioPagePreview));
        // page 3 of 5 lights the third dot
        DotPager dots = view(radio, R.id.dotPager);
        assertEquals(5, dots.getDotCount());
        // Dots count from zero, so the third article lights dot 2 of 5.
        assertEquals(2, dots.getCurrentDot());

        TextToSpeech tts = engineReady();
        await(() -> !view(radio, R.id.playback_control_play).isActivated());
        // Reading goes on from the third article to the last, so three headlines are spoken, and
        // next is disabled at the end.
        assertEquals(List.of(HEADLINES[2], HEADLINES[3], HEADLINES[4]), shadowOf(tts).getSpokenTextList());
        assertFalse(view(radio, R.id.playback_control_next).isEnabled());
    }

    @Test
    public void datelessCallReadsTheIssuesOnTheDevice() throws Exception {
        download(StartTest.signIn(101, "ac-101"));
        // An empty Bundle carries no issue, so the home feed page preview is used and reading
        // starts from the issues on the device.
        RadioListenFragment radio = radio(main(), new Bundle());
        ViewGroup parent = (ViewGroup) view(radio, R.id.article_preview_switcher).getParent();
        assertTrue(parent.getChildAt(0) instanceof HomeFeedRadioPagePreview);
        await(() -> HEADLINES[0].equals(text(radio, R.id.radio_article_headline)));
        assertEquals("The Herald", text(radio, R.id.radio_toolbar_title));
    }

    @Test
    public void transportFollowsThePlayer() throws Exception {
        StartTest.signIn(101, "ac-101");
        // not on the device: the server gives the articles, and there is no picture
        RadioListenFragment radio = radio(main(), issue(null));
        await(() -> HEADLINES[0].equals(text(radio, R.id.radio_article_headline)));
        // Child 1 of the switcher shows when there is no picture; child 0 holds the image.
        assertEquals(1, ((ViewSwitcher) view(radio, R.id.article_preview_switcher)).getDisplayedChild());
        View play = view(radio, R.id.playback_control_play);
        // the radio plays as it opens; the engine is not ready yet
        assertTrue(play.isActivated());
        assertFalse(view(radio, R.id.playback_control_prev).isEnabled());
        assertFalse(view(radio, R.id.playback_control_speed).isEnabled());
        play.performClick();
        assertFalse(play.isActivated());

        // Next moves to the second article even while paused, and it enables prev.
        view(radio, R.id.playback_control_next).performClick();
        assertEquals(HEADLINES[1], text(radio, R.id.radio_article_headline));
        assertTrue(view(radio, R.id.playback_control_prev).isEnabled());
        TextToSpeech tts = engineReady();
        assertTrue(view(radio, R.id.playback_control_speed).isEnabled());
        // Nothing is spoken on init because playback was paused first.
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());

        play.performClick();
        assertTrue(play.isActivated());
        assertEquals(HEADLINES[1], shadowOf(tts).getLastSpokenText());
        view(radio, R.id.playback_control_prev).performClick();
        assertEquals(HEADLINES[0], shadowOf(tts).getLastSpokenText());
        // 15 s on reaches the short article's end; 15 s back reads it from its start
        view(radio, R.id.playback_control_skip15).performClick();
        assertEquals("", shadowOf(tts).getLastSpokenText());
        // The position stops at 0:02, the short headline's whole length, rather than 0:15.
        assertEquals("0:02", text(radio, R.id.radio_toolbar_current_position));
        view(radio, R.id.playback_control_rewind15).performClick();
        assertEquals(HEADLINES[0], shadowOf(tts).getLastSpokenText());
        assertEquals("0:00", text(radio, R.id.radio_toolbar_current_position));

        view(radio, R.id.playback_control_speed).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 is 1.0x and starts checked; after item 3 is clicked, reopening the menu shows the
        // check has moved to it.
        assertEquals("1.0x", popup.getMenu().getItem(1).getTitle().toString());
        assertTrue(popup.getMenu().getItem(1).isChecked());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        view(radio, R.id.playback_control_speed).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(3).isChecked());
    }

    @Test
    public void seekBarDragSeeksAndShowsTime() throws Exception {
        StartTest.signIn(101, "ac-101");
        RadioListenFragment radio = radio(main(), issue(null));
        await(() -> HEADLINES[0].equals(text(radio, R.id.radio_article_headline)));
        TextToSpeech tts = engineReady();
        SeekBar bar = view(radio, R.id.radio_playback_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // onStartTrackingTouch comes first, as in a real drag, before the user-driven progress
        // change.
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, 500, true);
        // half of the 39 characters: the reading goes on from the start of the word there
        assertEquals("the new harbour bridge", shadowOf(tts).getLastSpokenText());
        assertEquals("0:01", text(radio, R.id.radio_toolbar_current_position));
    }

    @Test
    public void timeShowsMinutesAndPaddedSeconds() throws Exception {
        StartTest.signIn(101, "ac-101");
        RadioListenFragment radio = radio(main(), issue(null));
        // 65 999 ms is truncated to 65 whole seconds, which is 1 minute and 5 seconds, shown as
        // 1:05.
        model(radio).getPosition().setValue(65_999);
        assertEquals("1:05", text(radio, R.id.radio_toolbar_current_position));
        model(radio).getPosition().setValue(3_725_400);
        // 3 725 400 ms is 3725 s, which is 62 minutes and 5 seconds; minutes are not folded into
        // hours.
        assertEquals("62:05", text(radio, R.id.radio_toolbar_current_position));
    }

    @Test
    public void contentsJumpToTheChosenArticle() throws Exception {
        download(StartTest.signIn(101, "ac-101"));
        RadioListenFragment radio = radio(main(), issue(null));
        await(() -> HEADLINES[0].equals(text(radio, R.id.radio_article_headline)));
        view(radio, R.id.radio_toolbar_toc).performClick();
        idle();
        AlertDialog toc = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, toc.getListView().getCount());
        // Each entry puts a label, then two spaces, then the headline.
        assertEquals("C1  " + HEADLINES[3], toc.getListView().getItemAtPosition(3));
        toc.getListView().performItemClick(null, 3, 3);
        await(() -> HEADLINES[3].equals(text(radio, R.id.radio_article_headline)));
        // Choosing entry 3 opens HEADLINES[3] and moves the dots to 3.
        assertEquals(3, ((DotPager) view(radio, R.id.dotPager)).getCurrentDot());
    }

    @Test
    public void engineFollowsTheSettingAndItsChange() throws Exception {
        StartTest.signIn(101, "ac-101");
        ServiceLocator.instance.getUserSettings().setTtsEngine("org.example.voice");
        RadioListenFragment radio = radio(main(), issue(null));
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The requested engine package is read by reflection from the private field the platform
        // class keeps.
        assertEquals("org.example.voice", ReflectionHelpers.getField(first, "mRequestedEngine"));
        ServiceLocator.instance.getUserSettings().setTtsEngine("org.example.other");
        // Changing the setting while the radio is open makes the screen build a new engine and
        // shut the old one down.
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != first);
        assertTrue(shadowOf(first).isShutdown());
        assertEquals("org.example.other", ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine"));
    }

    @Test
    public void voiceDataCheckInstallsAndForcesEnglish() throws Exception {
        StartTest.signIn(101, "ac-101");
        Main main = main();
        radio(main, issue(null));
        TextToSpeech tts = engineReady();
        Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // A failed voice data check shows the not-installed dialog. Accepting it starts the
        // install, and an OK install result runs the check again.
        shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tts_not_installed), message(missing));
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
        shadowOf(main).receiveResult(install, Activity.RESULT_OK, null);
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, again.getAction());
        shadowOf(main).receiveResult(again, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        // Once the check passes, the engine's language is set to English.
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void installFailureShowsErrorAndCancelCloses() throws Exception {
        StartTest.signIn(101, "ac-101");
        Main main = main();
        radio(main, issue(null));
        Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // install cannot start and the not-supported error appears.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.error_tts_not_supported), message(error));
        // Negative closes the error. A second failed check, answered with Negative on the
        // not-installed dialog, closes the radio back to the library.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.getCurrentController() instanceof HomeFragment);
    }

    @Test
    public void unreadableIssueShowsToastAndCloseFinishes() throws Exception {
        Main main = main();
        // a guest reads no issue that is not on the device
        RadioListenFragment radio = radio(main, issue(null));
        // The toast appears once loading fails. Close then brings the library back and shuts the
        // engine down.
        await(() -> main.getString(R.string.article_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        view(radio, R.id.radio_toolbar_close).performClick();
        idle();
        assertTrue(main.getCurrentController() instanceof HomeFragment);
        assertTrue(shadowOf(tts).isShutdown());
    }
}
