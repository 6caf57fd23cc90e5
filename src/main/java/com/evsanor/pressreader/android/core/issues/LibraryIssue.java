/*
 * Extends the reader's Document with the state the app keeps for each issue. The page reached and
 * the read flag go to the private "issues" preferences under keys built from getId; PageReadAction
 * and RecentIssues use the same file. startDownload runs the fetch on ThreadUtils.backgroundQueue
 * and then announces the result through IssueEvent. loadLayout builds the IssueLayout on the io
 * scheduler and keeps it in layout until clearContent drops it.
 */
package com.evsanor.pressreader.android.core.issues;

import android.content.SharedPreferences;

import com.evsanor.pressreader.android.core.events.IssueEvent;
import com.evsanor.pressreader.android.core.layout.IssueKey;
import com.evsanor.pressreader.android.core.layout.IssueLayout;
import com.evsanor.pressreader.android.di.ServiceLocator;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.orders.ThreadUtils;
import app.orders.document.Document;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * An issue of the library as the reader opens it: its document, its layout once loaded, the page
 * the user reads and whether it was read (kept in the "issues" preferences).
 */
public class LibraryIssue extends Document {
    public IssueLayout layout;
    public int currentPage = 1;
    /**
     * An ARGB int: opaque white.
     */
    public int backgroundColor = 0xFFFFFFFF;
    public boolean sample;
    public boolean opened;
    public boolean htmlFlowDisabled;
    /** 1 forbids screenshots of the issue, 0 allows them; null leaves it to the title. */
    public Integer screenLock;
    public String password;
    /**
     * Written by the background task and read from the UI thread, hence volatile.
     */
    private volatile boolean downloading;

    public LibraryIssue(String cid, Date issueDate, String title) {
        super(cid, issueDate, title);
        // A stored page of 0 or below becomes 1; with nothing stored, the issue opens at page 1.
        currentPage = currentPageNumber = Math.max(1, state().getInt(getId() + "_page", 1));
    }

    private static SharedPreferences state() {
        // Mode 0 is Context.MODE_PRIVATE.
        return ServiceLocator.instance.context.getSharedPreferences("issues", 0);
    }

    public String getTitle() {
        return title;
    }

    public String getCid() {
        return cid;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public String getIssueDateString() {
        // A new formatter is made on each call because SimpleDateFormat keeps state while it
        // formats; Locale.US keeps the digits Western whatever the device's locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(issueDate);
    }

    public String getServiceName() {
        return service != null ? service.getName() : null;
    }

    public IssueKey getKey() {
        return new IssueKey(cid, issueDate);
    }

    @Override
    public void setCurrentPage(int page) {
        super.setCurrentPage(page);
        // Keeps the public field in step with the page Document now holds, then stores it for the
        // next launch.
        currentPage = page;
        saveState();
    }

    public void saveState() {
        // apply writes in the background; the constructor reads this key back.
        state().edit().putInt(getId() + "_page", currentPage).apply();
    }

    /** The issue's files are on the device. */
    public boolean isStorageAvailable() {
        return isDownloaded();
    }

    /** The radio reads the issue aloud from its layout on the device, where the build offers it. */
    public boolean isRadioSupported() {
        return ServiceLocator.instance.getAppSettings().featureFlags.isRadioSupported() && isDownloaded();
    }

    /** A download of the issue's files runs. */
    public boolean isDownloadScheduled() {
        return downloading;
    }

    /** 0 until the low-resolution pages are here, then a third for each of the three files. */
    public int getDownloadProgress() {
        File[] files = {getLowResArchive(), getHiResArchive(), getLayoutFile()};
        int done = 0;
        for (File file : files) {
            done += file.exists() ? 1 : 0;
        }
        // Integer division: one file present gives 33, two give 66 and all three give 100,
        // whichever files they are.
        return done * 100 / files.length;
    }

    public boolean isRead() {
        return state().getBoolean(getId() + "_read", false);
    }

    /** One of the last two days' issues. */
    public boolean isNew() {
        // The window is 172,800,000 ms; an issue dated in the future gives a negative difference
        // and also counts as new.
        return System.currentTimeMillis() - issueDate.getTime() < 2 * 24 * 3600 * 1000L;
    }

    public void markAsRead() {
        state().edit().putBoolean(getId() + "_read", true).apply();
    }

    public void resetDownload() {
        downloadPaused = false;
        downloadFailed = false;
    }

    /** Deletes the issue's files. */
    public void clearContent() {
        // Dropping the layout makes the next loadLayout read layout.json again.
        layout = null;
        // listFiles gives null when the folder is missing; only the folder's direct entries are
        // deleted, and the folder itself stays.
        File[] files = getFolder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Fetches the issue's files in the background; then each page archive on the device posts its
     * IssueEvent (FLAG_LOW_RES, FLAG_HI_RES), and a whole layout IssueEvent 8.
     */
    public void startDownload(boolean force) {
        // Set before queueing, so isDownloadScheduled is true from the moment this method returns.
        downloading = true;
        ThreadUtils.backgroundQueue.execute(() -> {
            // After a failed download, only force retries; the events below are posted even when
            // nothing was fetched.
            if (force || !downloadFailed) {
                download();
            }
            downloading = false;
            // One event for each archive whose flag the issue now has.
            for (int flag : new int[] {FLAG_LOW_RES, FLAG_HI_RES}) {
                if ((getFlags() & flag) != 0) {
                    IssueEvent.post(new IssueEvent(this, flag));
                }
            }
            if (isDownloaded()) {
                IssueEvent.post(new IssueEvent(this, IssueEvent.LAYOUT_LOADED));
            }
        });
    }

    /** The layout, read from layout.json when not yet loaded or when forced. */
    public Single<IssueLayout> loadLayout(boolean force) {
        return Single.fromCallable(() -> {
            // Works on a local copy, so a concurrent clearContent cannot turn the result into
            // null.
            IssueLayout current = layout;
            if (current == null || force) {
                // Without a layout.json, the layout is built from an empty object and has no
                // pages.
                current = layout = new IssueLayout(this, getLayout() != null ? getLayout() : new JSONObject());
            }
            return current;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public String toString() {
        return getId();
    }
}
