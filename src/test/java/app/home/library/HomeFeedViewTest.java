/*
 * Covers the feed list the home screen shows when the build parameters select the HomeFeed news
 * API. The feed loads 13 items onto a two-column grid, reloads on a pull, keeps its place through
 * a language change, opens a tapped story in the reader, and ends every subscription once the
 * screen is released. feed digs the list out of the home controller's view. A separate test builds
 * each row type from ArticleViewHolderFactory against a parent with a fixed measured size.
 */
package app.home.library;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evsanor.pressreader.android.NewspaperView;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.oem.Main;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.flows.HomeFeedView;
import com.evsanor.theheraldeedition.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.feed.holder.ArticleViewHolderFactory;
import app.feed.holder.DownloadedViewHolder;
import app.feed.holder.EmptyFeedHolder;
import app.feed.holder.NoBookmarksHolder;
import app.feed.holder.SectionHeaderHolder;
import app.feed.model.RssToggleModel;
import app.reader.android.core.home.holders.PublicationsHomeViewHolder;
import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.holders.CarouselViewHolder;
import app.reader.android.core.ui.feed.holders.HeaderViewHolder;
import app.reader.android.core.ui.feed.holders.HeroArticleViewHolder;
import app.reader.android.core.ui.feed.holders.RegularArticleViewHolder;
import app.reader.android.core.ui.feed.models.SectionModel;
import app.settings.AppSettings;
import reader.app.core.common.ui.flow.items.FlowItem;
import reader.app.core.common.ui.flow.model.ArticleModel;
import reader.app.core.common.ui.flow.translation.LanguageTranslationState;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The top-news feed, which the build's settings put on the library tab. */
public class HomeFeedViewTest extends AppTest {
    /**
     * Treats the home view's last child as a NativeSmartFlow and returns its flowList; any other
     * layout order fails with a ClassCastException.
     */
    static HomeFeedView feed(HomeFragment home) {
        ViewGroup root = (ViewGroup) home.getView();
        return (HomeFeedView) ((NativeSmartFlow) root.getChildAt(root.getChildCount() - 1)).flowList;
    }

    @Test
    public void feedLoadsInTwoColumnsAndPullReloadsIt() throws Exception {
        Main main = launch();
        // The API is set after launch but before the splash is left, so the home screen is built
        // with the HomeFeed list. The splash's try button is clicked only when it exists.
        ServiceLocator.instance.getAppSettings().getOemBuildParams().setNewsFeedApi(AppSettings.NewsFeedApi.HomeFeed);
        if (main.findViewById(R.id.splash_try_for_free) != null) {
            main.findViewById(R.id.splash_try_for_free).performClick();
        }
        await(() -> main.getCurrentController() instanceof HomeFragment && main.getCurrentController().getView() != null);
        HomeFragment home = (HomeFragment) main.getCurrentController();
        HomeFeedView feed = feed(home);
        // Once the 13 items arrive, the first is the section header and the second is the story
        // whose title matches HomeFragmentTest.HEADLINES[0]. The idle call lets the RecyclerView
        // create holders, so positions 0 to 2 can be checked.
        await(() -> feed.adapter.getItemCount() == 13);
        assertEquals("The Herald", ((SectionModel) feed.adapter.getItem(0).model.item).title);
        assertEquals(HomeFragmentTest.HEADLINES[0], ((ArticleModel) feed.adapter.getItem(1).model).article.title);
        assertEquals(View.GONE, feed.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.GONE, feed.homeIconView.getVisibility());
        idle();
        assertTrue(feed.recyclerView.findViewHolderForAdapterPosition(0) instanceof HeaderViewHolder);
        assertTrue(feed.recyclerView.findViewHolderForAdapterPosition(1) instanceof HeroArticleViewHolder);
        assertTrue(feed.recyclerView.findViewHolderForAdapterPosition(2) instanceof RegularArticleViewHolder);
        // Header and lead take the row; the other stories a column each; out of range, the row.
        assertEquals(2, feed.gridLayoutManager.getSpanSizeLookup().getSpanSize(0));
        assertEquals(2, feed.gridLayoutManager.getSpanSizeLookup().getSpanSize(1));
        assertEquals(1, feed.gridLayoutManager.getSpanSizeLookup().getSpanSize(2));
        // With 13 items, the valid positions are 0 to 12, so 13 and -1 fall outside the list and
        // take the whole row.
        assertEquals(2, feed.gridLayoutManager.getSpanSizeLookup().getSpanSize(13));
        assertEquals(2, feed.gridLayoutManager.getSpanSizeLookup().getSpanSize(-1));

        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipe_container);
        // The refresh listener is read from SwipeRefreshLayout's private mListener by reflection
        // and called directly, as a pull would call it. The wait needs the adapter's list to be a
        // new object and the spinner to stop, so an unchanged count alone cannot pass.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        List<FlowItem> before = feed.adapter.items;
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> feed.adapter.items != before && !swipe.isRefreshing());
        assertEquals(13, feed.adapter.getItemCount());

        // An empty title makes the title view INVISIBLE rather than GONE, so it keeps its space.
        feed.setTitle("");
        assertEquals(View.INVISIBLE, feed.titleView.getVisibility());
        feed.setTitle("Top news");
        assertEquals(View.VISIBLE, feed.titleView.getVisibility());

        // a language chosen at the top of the feed keeps the story in view
        feed.menuView.performClick();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertTrue(((LanguageTranslationState) feed.adapter.translationState).firstVisibleArticleId.startsWith("hrld"));

        // Replacing the router's root releases the home screen. The feed must then hold no
        // disposables and no subscriptions, and its feedSubscription must be null.
        main.getRouter().setRoot(com.bluelinelabs.conductor.RouterTransaction.with(new com.evsanor.pressreader.android.controllers.EmptyRootController()));
        idle();
        assertEquals("release ends every subscription", 0, feed.disposables.size() + feed.subscriptions.size());
        assertEquals(null, feed.feedSubscription);
    }

    @Test
    public void aTappedStoryOpensItsIssueAtTheArticle() throws Exception {
        Main main = launch();
        ServiceLocator.instance.getAppSettings().getOemBuildParams().setNewsFeedApi(AppSettings.NewsFeedApi.HomeFeed);
        main.findViewById(R.id.splash_try_for_free).performClick();
        await(() -> main.getCurrentController() instanceof HomeFragment && main.getCurrentController().getView() != null);
        HomeFeedView feed = feed((HomeFragment) main.getCurrentController());
        await(() -> feed.adapter.getItemCount() == 13);
        idle();
        // The holder at position 3 opens NewspaperView with these extras: an issue id made of the
        // fixed prefix and today's date as yyyyMMdd, an article id of that issue plus "-3", and
        // page "3".
        feed.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent reading = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NewspaperView.class.getName(), reading.getComponent().getClassName());
        String issue = "hrld" + java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(issue, reading.getStringExtra("issue_id"));
        assertEquals(issue + "-3", reading.getStringExtra("article_id"));
        assertEquals("3", reading.getStringExtra("page_number"));
    }

    @Test
    public void rowFactoryMakesEachViewTypesRow() {
        // The parent is measured at exactly 480 by 1600, so rows that size themselves from it get
        // a known height.
        FrameLayout parent = new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication());
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        ArticleViewHolderFactory factory = new ArticleViewHolderFactory();
        assertTrue(factory.createViewHolder(parent, 103) instanceof HeroArticleViewHolder);
        assertTrue(factory.createViewHolder(parent, 15) instanceof CarouselViewHolder);
        assertTrue(factory.createViewHolder(parent, 16) instanceof PublicationsHomeViewHolder);
        assertTrue(factory.createViewHolder(parent, 1002) instanceof DownloadedViewHolder);
        BaseViewHolder<?> noBookmarks = factory.createViewHolder(parent, 1003);
        assertTrue(noBookmarks instanceof NoBookmarksHolder);
        assertEquals(Boolean.TRUE, noBookmarks.itemView.getTag(R.string.home_feed_show_placeholder));
        float toolbar = parent.getResources().getDimension(R.dimen.toolbar_height);
        int padding = parent.getResources().getDimensionPixelOffset(R.dimen.main_side_padding);
        // The no-bookmarks row is half of what remains after the side padding and two toolbar
        // heights. For example, with 1600, a padding of 40 and a toolbar of 56, that is (1600 − 40
        // − 112) / 2 = 724.
        assertEquals((int) ((1600 - padding - 2 * toolbar) / 2), noBookmarks.itemView.getLayoutParams().height);
        assertTrue(factory.createViewHolder(parent, 1004) instanceof EmptyFeedHolder);
        int displayHeight = parent.getResources().getDisplayMetrics().heightPixels;
        // View type -2 takes 60% of the display height, truncated; a 1920 px display gives 1152.
        assertEquals((int) (displayHeight * 0.6), factory.createViewHolder(parent, -2).itemView.getLayoutParams().height);

        // The section header's menu follows the RssToggleModel flag: visible for true, GONE for
        // false.
        SectionHeaderHolder header = (SectionHeaderHolder) factory.createViewHolder(parent, 18);
        header.bind(null, new RssToggleModel(true), null, null, null, null);
        assertEquals(View.VISIBLE, header.itemView.findViewById(R.id.header_menu).getVisibility());
        header.bind(null, new RssToggleModel(false), null, null, null, null);
        assertEquals(View.GONE, header.itemView.findViewById(R.id.header_menu).getVisibility());
    }
}
