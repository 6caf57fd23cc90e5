/*
 * Checks PresenterRegistry's static presenters map, which holds factories rather than instances. A
 * registered constructor reference yields a new ContentPresenter on every create call. A created
 * presenter adds its own view to the parent given to attach and hides that view on hide.
 */
package app.ui.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.news.android.base.display.view.state.ViewState;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class PresenterRegistryTest extends AppTest {
    /** An example presenter: a line of text in its parent. */
    static class NoticePresenter implements ContentPresenter {
        View view;

        @Override
        public void attach(ViewGroup parent, ViewState state, ViewCallback contentTarget) {
            view = new TextView(parent.getContext());
            parent.addView(view);
        }

        @Override
        public void hide() {
            // Assumes attach ran first, since view stays null until then.
            view.setVisibility(View.GONE);
        }
    }

    @Test
    public void factoryBuildsFreshPresenterForEachLookup() {
        // The map is static and shared by every test, so the entry is removed at the end to leave
        // the map as it was.
        PresenterRegistry.presenters.put("notice", NoticePresenter::new);
        ContentPresenter presenter = PresenterRegistry.presenters.get("notice").create();
        assertNotSame(presenter, PresenterRegistry.presenters.get("notice").create());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // An empty anonymous ViewCallback is enough here, because NoticePresenter never calls it.
        presenter.attach(parent, new ViewState(), new ContentPresenter.ViewCallback() {
        });
        assertEquals(1, parent.getChildCount());
        presenter.hide();
        assertEquals(View.GONE, parent.getChildAt(0).getVisibility());
        PresenterRegistry.presenters.remove("notice");
    }
}
