/*
 * Drives the reading screen's text mode over the downloaded test issue, using NewspaperViewTest as
 * a helper object for the download, the opening and the teardown. Setup opens the reader on page
 * 2, switches to the text view with the toolbar button and waits for the five article rows. The
 * tests then act on the list's bar buttons, rows, scrolling and translation dialog. They check the
 * reader's visibility, the article handed back to the pages and the reports stored under
 * articles/reading in the network client.
 */
package com.evsanor.pressreader.android;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;
import com.evsanor.theheraldeedition.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import reader.app.core.common.data.article.ArticleItem;
import reader.app.core.common.ui.flow.dialogs.TranslationDialog;
import reader.app.core.common.ui.flow.model.ArticleModel;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The reading screen's text view: the flow list of the issue's articles. */
public class FlowListTest extends AppTest {
    final NewspaperViewTest reader = new NewspaperViewTest();
    NewspaperView view;
    FlowBlockListView list;

    @Before
    public void openTextView() throws Exception {
        reader.downloadIssue();
        view = reader.open("page_number", "2");
        // The switch must be clicked before flowList is read, and the cast assumes the text view
        // shown is a NativeSmartFlow.
        view.pageViewToolbar.findViewById(R.id.tools_switch_to_sf).performClick();
        list = ((NativeSmartFlow) view.smartFlowView).flowList;
        // Five rows are expected, one for the article of each page of the issue. Rows are read
        // only after this wait.
        await(() -> list.adapter.getItemCount() == 5);
        idle();
    }

    @After
    public void closeReader() {
        reader.closeReaders();
    }

    /**
     * Reads row i's article title, assuming the row's model is an ArticleModel.
     */
    static String title(FlowBlockListView list, int i) {
        return ((ArticleModel) list.adapter.getItem(i).model).article.title;
    }

    @Test
    public void textViewListsTheIssuesArticlesAndItsBarActs() {
        for (int i = 0; i < 5; i++) {
            // Row i holds article ISSUE-(i+1), titled with page i's headline: for i = 0 that is
            // ISSUE-1 with the first page's headline.
            assertEquals(NewspaperViewTest.ISSUE + "-" + (i + 1), list.adapter.getItem(i).model.getArticleId());
            assertEquals(view.issue.layout.getPages().get(i).headline, title(list, i));
        }
        assertTrue(((ArticleModel) list.adapter.getItem(0).model).article.paragraphs.get(0).startsWith("The city council"));
        assertEquals("The Herald", list.titleView.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.add_opinion_icon).getVisibility());

        // The first row's description size is taken before the font button, so the size after it
        // can be compared as larger.
        float size = ((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.description)).getTextSize();
        list.findViewById(R.id.tools_font).performClick();
        idle();
        assertTrue(((TextView) list.recyclerView.getChildAt(0).findViewById(R.id.description)).getTextSize() > size);
        list.findViewById(R.id.toolbar_toc).performClick();
        idle();
        assertTrue("the page picker shows", org.robolectric.Shadows.shadowOf(view.getApplication()).getLatestPopupWindow().isShowing());
        org.robolectric.Shadows.shadowOf(view.getApplication()).getLatestPopupWindow().dismiss();
        list.findViewById(R.id.menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TranslationDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Picking a page in the bar's preview hides the text view. The switch button brings it
        // back so the home icon can be checked as a back action.
        list.findViewById(R.id.page_preview_2).performClick();
        idle();
        assertEquals(View.GONE, view.smartFlowView.getVisibility());
        view.pageViewToolbar.findViewById(R.id.tools_switch_to_sf).performClick();
        idle();
        assertEquals(View.VISIBLE, view.smartFlowView.getVisibility());
        list.findViewById(R.id.homeIcon).performClick();
        idle();
        assertEquals("back closes the text view", View.GONE, view.smartFlowView.getVisibility());
    }

    @Test
    public void aTappedRowOpensItsArticleInTheArticleView() throws Exception {
        NativeSmartFlow flow = (NativeSmartFlow) view.smartFlowView;
        list.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The row tap opens the details view asynchronously, so the wait covers both the view and
        // its article being set.
        await(() -> flow.adapter.detailsView != null && flow.adapter.detailsView.article != null);
        assertEquals(NewspaperViewTest.ISSUE + "-3", flow.getArticle().getId());
        // The details view's article id is the issue id, a colon, then the article id
        // (ISSUE:ISSUE-3), while getArticle returns the bare ISSUE-3.
        assertEquals(NewspaperViewTest.ISSUE + ":" + NewspaperViewTest.ISSUE + "-3", flow.adapter.detailsView.article.getId());
    }

    /**
     * Fetches the reading reports that the network client holds under articles/reading for the
     * active service. Any failure becomes an AssertionError, so lambdas passed to await can call
     * it without handling checked exceptions.
     */
    static JSONArray reports() {
        try {
            return new JSONArray(ServiceLocator.instance.getNetworkClient().get("articles/reading",
                    ServiceLocator.instance.getServiceManager().getActiveService()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void stoppedScrollReportsTheVisibleArticlesAndHandsOnTheLastShown() throws Exception {
        int before = reports().length();
        // Smooth scrolling to row 3 and then running the main looper for 2000 ms lets the scroll
        // come to rest. The stopped-scroll handling then sets firstVisiblePosition and hands an
        // article to the pages.
        list.recyclerView.smoothScrollToPosition(3);
        NewspaperViewTest.idleFor(2000);
        assertTrue(list.firstVisiblePosition > 0);
        int anchor = list.gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        ArticleItem shown = ((ArticleModel) list.adapter.getItem(anchor).model).article;
        assertEquals("the pages go to the first article wholly in view", shown.getId(), view.smartFlowView.getArticle().getId());

        // Releasing the list sends the report. The sleep after the wait gives any second report
        // time to arrive, so the count check proves exactly one.
        list.release();
        await(() -> reports().length() > before);
        Thread.sleep(300);
        assertEquals("the range is reported once, when the list is released", before + 1, reports().length());
        JSONObject report = reports().getJSONObject(before);
        assertEquals("Articles", report.getString("client"));
        JSONObject item = report.getJSONArray("items").getJSONObject(0);
        // Bounds on the first item: visible must be positive and end must lie above 0 and at most
        // 1.
        assertTrue(item.getDouble("visible") > 0 && item.getDouble("end") > 0 && item.getDouble("end") <= 1);
        assertEquals(NewspaperViewTest.ISSUE, item.getString("issueId"));
    }

    @Test
    public void chosenLanguageTranslatesTheListAndShowOriginalUndoesIt() throws Exception {
        list.findViewById(R.id.menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds one ViewGroup whose children are the language rows; the
        // first of them is expected to be French.
        ViewGroup languages = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("French", ((TextView) languages.getChildAt(0)).getText().toString());
        languages.getChildAt(0).performClick();
        // The disclaimer becoming visible marks the translation as applied, so titles and the ISO
        // code are read only after it.
        await(() -> list.translationDisclaimerView.getVisibility() == View.VISIBLE);
        assertEquals("Le conseil approuve le nouveau pont du port", title(list, 0));
        assertEquals("fr", list.getTranslatedLanguageIso());
        assertEquals("Translated into French", ((TextView) list.findViewById(R.id.translated_into)).getText().toString());

        list.findViewById(R.id.translated_info).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();

        // Show original hides the disclaimer at once, but the restored titles are awaited until
        // row 0 again matches the first page's headline.
        list.findViewById(R.id.show_original).performClick();
        assertEquals(View.GONE, list.translationDisclaimerView.getVisibility());
        await(() -> view.issue.layout.getPages().get(0).headline.equals(title(list, 0)));
        assertEquals(null, list.getTranslatedLanguageIso());
    }
}
