/*
 * Base class for every Robolectric test here. Before each test it makes sure one local news server
 * is running and stores that server's address in the server_url preference. After each test it
 * destroys every Main it launched and clears AppStartup's instance, so the next test starts anew.
 * Robolectric holds main-looper work until it is told to run it, so tests advance that work with
 * idle or await. launch records each controller for the teardown.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.startup.AppStartup;
import newsserver.NewsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the start command runs it: the news server stand-in on a free port, which the app's
 * server_url setting points at, and Main launched through the manifest's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and started once, on port 0, so the OS picks a free port and one server is shared by
     * every test in the JVM.
     */
    public static NewsServer server;

    /** Starts the news server once and points the app's server_url setting at it. */
    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = NewsServer.start(0);
        }
        ServiceLocator.instance.getUserSettings().getPrefs().edit()
                .putString("server_url", "http://127.0.0.1:" + server.port() + "/").commit();
    }

    /**
     * Holds every controller a test launched, including a second launch, so endProcess can destroy
     * them all.
     */
    private static final List<ActivityController<Main>> launched = new ArrayList<>();

    public static Main launch() {
        return launch(null);
    }

    /** Starts Main with the intent, as a notification's or a link's would. */
    public static Main launch(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when this returns.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        launched.add(controller);
        // idle runs what the lifecycle steps posted to the main looper.
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Example: a condition that first holds on the third round returns after about 20 ms of
        // sleeps. A condition that never holds throws after ten seconds of wall-clock time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition has failed, so a condition that
            // holds at the last round still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The pause lets other threads, such as those waiting on the news server, post more
            // work before the next idle.
            Thread.sleep(10);
        }
    }

    /** The texts of the visible text views on screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is invisible or gone hides its whole subtree, so nothing under it is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Visiting a view before its children gives the layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Each test's Application starts the app anew, as a new process would, its screens gone. */
    @After
    public void endProcess() {
        for (ActivityController<Main> controller : launched) {
            // Each activity is run through to destroy, so no screen from this test stays alive
            // into the next.
            controller.pause().stop().destroy();
        }
        launched.clear();
        // Clearing the instance lets the next test's start run again rather than find this test's
        // instance.
        AppStartup.Companion.setInstance(null);
    }
}
