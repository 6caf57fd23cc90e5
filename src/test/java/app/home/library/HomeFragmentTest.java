package app.home.library;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.theheraldeedition.android.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import app.orders.document.Document;
import k.a.a.a.startup.StartTest;
import start.AppTest;

import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends AppTest {
    /** Main past the splash, on the library tab. */
    static HomeFragment library() throws Exception {
        Main main = launch();
        if (main.getCurrentController() instanceof SplashController) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        await(() -> main.getCurrentController() instanceof HomeFragment && main.getCurrentController().getView() != null);
        return (HomeFragment) main.getCurrentController();
    }

    @Test
    public void smoke() throws Exception {
        Service s = StartTest.signIn(101, "ac-101");
        Document d = new Document("hrld", Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()), "The Herald");
        d.service = s;
        d.download();
        HomeFragment home = library();
        await(() -> texts(home.getActivity()).contains("The Herald"));
        System.out.println(texts(home.getActivity()));
    }
}
