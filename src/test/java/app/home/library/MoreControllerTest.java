package app.home.library;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.theheraldeedition.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import app.payment.AboutController;
import app.payment.SettingsController;
import k.a.a.a.startup.StartTest;
import k.a.a.a.startup.StartView;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The More tab as Main's navigation bar shows it. */
public class MoreControllerTest extends AppTest {
    static Main main;

    /** Launches the app past the splash (signed in as the account, or as a guest) and opens the More tab. */
    static MoreController openMore(long id, String accessCode) throws Exception {
        if (accessCode != null) {
            StartTest.signIn(id, accessCode);
        }
        main = launch();
        if (accessCode == null) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        await(() -> main.viewModel.getState().getValue() == StartView.StartState.Closed);
        ((BottomNavigationView) main.findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.nav_more);
        idle();
        return (MoreController) main.getCurrentController();
    }

    static Controller top(MoreController more) {
        return more.childRouter.getBackstack().get(more.childRouter.getBackstackSize() - 1).controller();
    }

    static void click(MoreController more, int id) {
        more.getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void menuRowsOpenWhatTheirIndexSays() throws Exception {
        MoreController more = openMore(104, "ac-104");
        System.out.println(texts(main));
        click(more, R.id.button_settings);
        assertTrue(top(more) instanceof SettingsController);
        main.onBackPressed();
        idle();
        click(more, R.id.button_about);
        assertTrue(top(more) instanceof AboutController);
    }
}
