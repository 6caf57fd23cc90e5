/*
 * Exercises PanelDialog through NoticePanel, a subclass whose messages are the notices not yet
 * stored as true in the shared preferences. Each test launches Main, fills the notice list and
 * calls refresh with a delay in milliseconds. The panel then asks collectMessages for the list and
 * fillContent for the text, and the tests expect the dialog to show while that list is non-empty.
 * A click on the content view saves every shown message as seen, so later refreshes find nothing.
 * The preference store read through prefs() is the state that the panel and the assertions share.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.bluelinelabs.conductor.RouterTransaction;
import com.evsanor.pressreader.android.controllers.EmptyRootController;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanelDialogTest extends AppTest {
    /** An example panel: the notices not seen yet, one a line. */
    static class NoticePanel extends PanelDialog {
        /**
         * Notices the panel may show; tests add to it and clear it between refresh calls to change
         * what collectMessages returns.
         */
        final List<String> notices = new ArrayList<>();

        NoticePanel(Activity activity) {
            // A bare TextView is the content view, so fillContent and the assertions can both cast
            // it back and read the joined text.
            super(activity, new TextView(activity));
        }

        @Override
        public void collectMessages(List<String> data) {
            for (String notice : notices) {
                // A notice counts as seen once its own text is stored as a true preference key. A
                // missing key reads as false, so new notices are collected, and two equal notices
                // would both be added.
                if (!prefs().getBoolean(notice, false)) data.add(notice);
            }
        }

        @Override
        public void fillContent(View contentView, List<String> data) {
            ((TextView) contentView).setText(String.join("\n", data));
        }
    }

    /**
     * The same store the dismissal test expects seen notices to be written to, so assertions read
     * the panel's writes directly.
     */
    static SharedPreferences prefs() {
        return ServiceLocator.INSTANCE.getPreferenceStore().preferences;
    }

    @Test
    public void refreshShowsPanelWhileThereAreMessages() {
        NoticePanel panel = new NoticePanel(launch());
        panel.notices.add("New issue");
        panel.refresh(0);
        assertTrue(panel.dialog.isShowing());
        assertEquals("New issue", ((TextView) panel.contentView).getText().toString());
        panel.notices.clear();
        panel.refresh(0);
        idle();
        assertFalse(panel.dialog.isShowing());
    }

    @Test
    public void delayPostsTheHide() {
        NoticePanel panel = new NoticePanel(launch());
        panel.notices.add("New issue");
        panel.refresh(0);
        // The notices are cleared only after refresh(3000). The dialog must still be up after
        // idle() and close only once the looper has run 3000 ms, so the delayed work reads the
        // cleared list when it fires.
        panel.refresh(3000);
        panel.notices.clear();
        idle();
        assertTrue(panel.dialog.isShowing());
        shadowOf(panel.activity.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(panel.dialog.isShowing());
    }

    @Test
    public void dismissingSavesEachMessageAsSeen() {
        NoticePanel panel = new NoticePanel(launch());
        panel.notices.add("New issue");
        panel.notices.add("Offline");
        panel.refresh(0);
        // A click on the content view is the dismissal. Afterwards both notices must read true, so
        // the next refresh(0) collects nothing and shows nothing.
        panel.contentView.performClick();
        idle();
        assertFalse(panel.dialog.isShowing());
        assertTrue(prefs().getBoolean("New issue", false) && prefs().getBoolean("Offline", false));
        panel.refresh(0);
        assertFalse(panel.dialog.isShowing());
    }

    @Test
    public void finishingActivityShowsNothing() {
        Main main = launch();
        NoticePanel panel = new NoticePanel(main);
        panel.notices.add("New issue");
        // The activity is finished before the first refresh, and the dialog must stay hidden even
        // though a notice is waiting.
        main.finish();
        panel.refresh(0);
        assertFalse(panel.dialog.isShowing());
    }

    /** Main refuses panels over its dialogs: a shown one closes without its messages being seen. */
    @Test
    public void refusedByTheGateClosesWithoutMarkingSeen() {
        Main main = launch();
        NoticePanel panel = new NoticePanel(main);
        panel.notices.add("New issue");
        panel.refresh(0);
        // Any controller on Main's dialog router is enough. After it, refresh(0) must close the
        // shown panel while the notice stays false in preferences.
        main.getDialogRouter().pushController(RouterTransaction.with(new EmptyRootController()));
        idle();
        panel.refresh(0);
        idle();
        assertFalse(panel.dialog.isShowing());
        assertFalse(prefs().getBoolean("New issue", false));
    }
}
