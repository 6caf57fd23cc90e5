package com.evsanor.pressreader.android;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.issues.LibraryIssue;
import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.mylibrary.NewspaperInfo;
import com.evsanor.pressreader.android.mylibrary.open.OpenIssueRequest;
import com.evsanor.pressreader.android.core.reader.IssueOpener;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.pressreader.android.render.PageBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import k.a.a.a.startup.StartTest;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewspaperViewTest extends AppTest {
    static final LocalDate DAY = LocalDate.now().minusDays(1);
    static final String ISSUE = "hrld" + DAY.format(DateTimeFormatter.BASIC_ISO_DATE);

    final List<ActivityController<NewspaperView>> readers = new ArrayList<>();
    Main main;

    @Before
    public void orderIssue() throws Exception {
        ServiceLocator.instance.getUserSettings().statePreferences.edit().putBoolean("newspaper_tooltip_shown", true).commit();
        main = launch();
        Service service = StartTest.signIn(101, "ac-101");
        ServiceLocator.instance.createOrderHelper(main).setIssue(ISSUE, service).startOrder();
        await(() -> {
            LibraryIssue issue = ServiceLocator.instance.getIssueRepository().findById(ISSUE);
            return issue != null && issue.isDownloaded();
        });
    }

    @After
    public void closeReaders() {
        for (ActivityController<NewspaperView> reader : readers) {
            reader.pause().stop().destroy();
        }
    }

    /** Opens the issue as the library does, with the extras given; waits for its layout. */
    NewspaperView open(String... extras) throws Exception {
        NewspaperInfo info = new NewspaperInfo();
        info.cid = "hrld";
        info.date = Date.from(DAY.atStartOfDay(ZoneId.systemDefault()).toInstant());
        IssueOpener.open(main, new OpenIssueRequest(info), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<NewspaperView> reader = Robolectric.buildActivity(NewspaperView.class, intent).setup();
        readers.add(reader);
        NewspaperView view = reader.get();
        await(() -> view.loadingView.getVisibility() == View.GONE);
        return view;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensTheIssueFromTheLibrary() throws Exception {
        NewspaperView view = open();
        assertEquals(ISSUE, view.issue.getId());
        assertEquals(5, view.issue.layout.getPages().size());
        assertTrue(view.issue.layout.hasArticles());
        assertEquals(1, view.currentPage);
        assertTrue(texts(view).toString(), texts(view).contains("The Herald"));
    }
}
