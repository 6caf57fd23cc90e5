/*
 * Checks the app's housekeeping from a launched Main: alerts and issue notifications from the
 * AlertDialogFactory, expiry in ExpiringCache, age-based deletion by CacheCleanupTask, and the
 * low-storage and connectivity receivers. Each test starts with launch() from AppTest and reaches
 * app objects through ServiceLocator.instance. It then judges the result by files on disk, dialog
 * state or listener fields. The static file helper backdates files, so the age rules of the
 * cleanup can be checked without waiting. Account, issue-id and dialog-text helpers come from
 * OrderHelperTest.
 */
package app.orders;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import app.ContextHelper;
import app.reader.android.core.net.monitor.NetworkMonitor;
import start.AppTest;

import static app.orders.OrderHelperTest.herald;
import static app.orders.OrderHelperTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HousekeepingTest extends AppTest {
    @Test
    public void alertsAndTheNotificationThatOpensMain() throws Exception {
        Main main = launch();
        // The factory comes from the service locator, so the test uses the same instance the app
        // uses.
        AlertDialogFactory factory = ServiceLocator.instance.getAlertDialogFactory();
        AlertDialog alert = factory.createAlert(main, "Saved", "The issue is on your device.");
        // createAlert only builds the dialog, and it stays hidden until show() is called.
        assertFalse(alert.isShowing());
        alert.show();
        assertEquals("The issue is on your device.", message(alert));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click closes the dialog through the main looper, so idle() has to run before
        // the dialog's state is checked.
        idle();
        assertFalse(alert.isShowing());

        // A subscriber account is selected because the notification's issue is expected to end up
        // downloaded, as checked below.
        OrderHelperTest.account(101);
        // The link's path is the issue id split at index 4: the four-letter title code, then the
        // yyyyMMdd date part.
        Uri link = Uri.parse("https://newsapp.example/" + herald(5).substring(0, 4) + "/" + herald(5).substring(4));
        Notification notification = factory.buildNotification(main, link, "more", "New issue", "The Herald is out", "issues").build();
        assertEquals("New issue", notification.extras.getString(Notification.EXTRA_TITLE));
        // The content PendingIntent keeps the intent it wraps; building Main from that intent
        // replays the user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(link, tap.getParcelableExtra("branch"));
        Main opened = Robolectric.buildActivity(Main.class, tap).setup().get();
        // The "more" argument given to buildNotification is expected to open the MORE section of
        // the new activity.
        assertEquals(ContextHelper.Section.MORE, opened.getPageController().getCurrentSection());
        OrderHelperTest.awaitDownloaded(herald(5));

        // After finish(), an alert built for the finished activity stays hidden even when show()
        // is called.
        main.finish();
        AlertDialog late = factory.createAlert(main, "Late", "Not shown.");
        late.show();
        assertFalse(late.isShowing());
    }

    @Test
    public void expiringCacheDropsEntriesPastTheirTime() {
        ExpiringCache<String> cache = new ExpiringCache<>(4);
        long now = System.currentTimeMillis();
        // An expiry time already passed makes get return null, while 0 marks an entry that never
        // expires, as the "always" entry shows.
        cache.put("past", now - 1, "a");
        cache.put("future", now + 60_000, "b");
        cache.put("always", 0, "c");
        assertNull(cache.get("past"));
        // Reading the expired key also removes it from entries, so two of the three entries
        // remain.
        assertEquals(2, cache.entries.size());
        assertEquals("b", cache.get("future"));
        assertEquals("c", cache.get("always"));
    }

    /**
     * Creates an empty file and any missing parent folders, then sets its modification time
     * ageDays back, at 86,400,000 ms a day; ageDays 8 puts it 691,200,000 ms in the past.
     */
    static File file(File dir, String name, long ageDays) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - ageDays * 86_400_000L);
        return file;
    }

    @Test
    public void cleanupRemovesOldCachesAndUnfinishedDownloads() throws Exception {
        launch();
        // Expected outcome: temp files 8 days old go and 1 day old stay, a 30-day thumbnail goes,
        // and an issue folder holding only lowres.zip is removed while one holding layout.json
        // stays.
        File oldTemp = file(StorageHelper.getDirectory("temp"), "a.part", 8);
        File newTemp = file(StorageHelper.getDirectory("temp"), "b.part", 1);
        File oldThumb = file(StorageHelper.getDirectory("store_thumbnail"), "c.png", 30);
        File unfinished = file(StorageHelper.getDirectory("issues"), "hrld/20260101/lowres.zip", 0);
        File finished = file(StorageHelper.getDirectory("issues"), "hrld/20260102/layout.json", 0);
        // run() is called directly on the test thread, so all deletion is done before the
        // assertions.
        new CacheCleanupTask("CacheCleanupTask").run();
        assertFalse(oldTemp.exists() || oldThumb.exists() || unfinished.exists());
        assertTrue(newTemp.exists() && finished.exists());
    }

    @Test
    public void receiversResetTheCacheAndTellTheNetworkState() throws Exception {
        launch();
        Context context = ServiceLocator.instance.context;
        File temp = file(StorageHelper.getDirectory("temp"), "b.part", 0);
        File unfinished = file(StorageHelper.getDirectory("issues"), "hrld/20260101/lowres.zip", 0);
        File legacy = file(new File(Environment.getExternalStorageDirectory(), StorageHelper.externalDirectoryName), "x", 0);
        // The low-storage broadcast is handled off the test thread, hence await instead of idle.
        // It removes files of age 0, so it does not apply the cleanup's age limits.
        context.sendBroadcast(new Intent("android.intent.action.DEVICE_STORAGE_LOW"));
        await(() -> !temp.exists() && !unfinished.exists() && !legacy.exists());

        // With no active network the connectivity broadcast must report offline; idle() delivers
        // the broadcast before the listener's flag is read.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(NetworkMonitor.statusListener.online);
    }
}
