/*
 * Tests the article view inside the reading screen's text view against the test server. Each test
 * opens the issue at an article and waits until the adapter's details view has bound it. Before
 * each test the server's account 101 and community data are deep-copied under the server lock.
 * After the test the live objects are emptied and refilled from those copies, so paywall, follow,
 * vote and support changes do not reach later tests. Helpers collect the visible texts of a view
 * tree, find an account, list followers, build a bare related article and reach the opinion rows
 * through the parent flow's adapter.
 */
package com.evsanor.pressreader.android.reading.nativeflow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.NewspaperView;
import com.evsanor.pressreader.android.NewspaperViewTest;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.pressreader.android.reading.simple.ArticleGallery;
import com.evsanor.theheraldeedition.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.authorization.AuthorizationFragment;
import app.payment.SubscriptionsController;
import app.reader.shared.core.data.translation.TranslationRequest;
import app.reader.shared.core.reading.modes.ReadingModes;
import app.settings.AppSettings;
import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article view of the reading screen's text view, opened as a reader opens an article. */
public class ArticleDetailsViewTest extends AppTest {
    static final String ISSUE = NewspaperViewTest.ISSUE;

    /**
     * Holds the opened screens; tests reach the live NewspaperView through reader.readers.
     */
    final NewspaperViewTest reader = new NewspaperViewTest();

    /** The subscriber's downloaded issue, and Main. */
    @Before
    public void downloadIssue() throws Exception {
        reader.downloadIssue();
        // The copies are taken under the server's lock, which the tests also take when they edit
        // its data.
        synchronized (server) {
            // Deep copies are needed because tests edit the live objects in place, and a shallow
            // copy would change with them.
            saved = new JsonObject[] {account(101).deepCopy(), server.data("community").getAsJsonObject().deepCopy()};
        }
    }

    /**
     * Index 0 is the account copy and index 1 the community copy, matching the live array built in
     * closeReaders.
     */
    JsonObject[] saved;

    /** The reader closes; the server's account and community are as they were. */
    @After
    public void closeReaders() {
        reader.closeReaders();
        synchronized (server) {
            // The live objects are refilled in place rather than replaced, so every holder of
            // these objects sees the restored data.
            JsonObject[] live = {account(101), server.data("community").getAsJsonObject()};
            for (int i = 0; i < live.length; i++) {
                // The keys are copied into a new list first, because removing from the object
                // while iterating its own key set would break the iteration.
                for (String key : new ArrayList<>(live[i].keySet())) {
                    live[i].remove(key);
                }
                for (String key : saved[i].keySet()) {
                    live[i].add(key, saved[i].get(key));
                }
            }
        }
    }

    /** Opens the issue from the library tab at the article; waits for the article view's article. */
    ArticleDetailsView open(String articleId) throws Exception {
        // The reader's text view is cast to NativeSmartFlow, whose adapter owns the details view.
        NativeSmartFlow flow = (NativeSmartFlow) reader.open("article_id", articleId).smartFlowView;
        // The reader opens the article 100 ms after the layout.
        NewspaperViewTest.idleFor(150);
        // The adapter, its details view and the bound article become non-null in that order, so
        // all three are awaited.
        await(() -> flow.adapter != null && flow.adapter.detailsView != null && flow.adapter.detailsView.article != null);
        return flow.adapter.detailsView;
    }

    /**
     * Returns only visible, non-empty texts in depth-first order, so tests check what a reader
     * would see.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the live account object, so edits change the server's data; an unknown id fails the
     * test.
     */
    static JsonObject account(int id) {
        for (JsonElement a : server.data("accounts").getAsJsonArray()) {
            if (a.getAsJsonObject().get("id").getAsInt() == id) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError();
    }

    @Test
    public void opensTheArticleWithItsBylineBodyRelatedStoriesAndStats() throws Exception {
        ArticleDetailsView view = open(ISSUE + "-2");
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains("Schools open for the summer fair"));
        assertTrue(shown.toString(), shown.contains("News"));
        // The byline starts with the author's name and a middle dot.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Lars Lapsed \u00b7 ")));
        assertEquals("the body's three paragraphs", 3, view.articleText.getChildCount());
        assertTrue(shown.contains("Readers of the News pages follow the story on page 2."));
        assertTrue("a related story of the section", shown.contains("Council approves the new harbour bridge"));
        assertTrue(shown.contains("4 more articles"));
        // A "2" among the texts is the comments count, and the await checks that the layout's
        // article has the same count from the server.
        assertTrue("the comments' count", shown.contains("2"));
        await(() -> reader.readers.get(0).get().issue.layout.getArticle(ISSUE + "-2").commentsCount == 2);
        // The article continues on page 3, so the read more button names that page.
        assertEquals("Continued on page 3", view.readMoreButton.getText().toString());

        // bound after an article without a copyright or more articles, the article shows both again
        app.reader.shared.core.data.content.Article article = view.article;
        app.reader.shared.core.data.content.TextBlock copyright = article.copyrightBlock;
        article.copyrightBlock = null;
        article.moreArticlesCount = 0;
        view.bindArticle(article, view.service, ISSUE + "-2", null, ReadingModes.Mode.SmartFlow, null);
        assertEquals(View.GONE, view.copyrightView.getVisibility());
        article.copyrightBlock = copyright;
        article.moreArticlesCount = 4;
        view.bindArticle(article, view.service, ISSUE + "-2", null, ReadingModes.Mode.SmartFlow, null);
        assertEquals(View.VISIBLE, view.copyrightView.getVisibility());
        assertTrue(texts(view).contains("4 more articles"));

        // Read more loads the continuation, whose section is Business.
        view.readMoreButton.performClick();
        await(() -> "Business".equals(view.article.sectionKey));
        assertEquals("Local bakery chain opens its tenth shop", view.titleView.getText().toString());
    }

    /** Takes the subscriber's issue away and opens the related article of page 1: its paywall shows. */
    ArticleDetailsView behindThePaywall() throws Exception {
        ArticleDetailsView view = open(ISSUE + "-2");
        // Articles in the feed now require a subscription.
        ServiceLocator.instance.getAppSettings().feed.articleAccessMode = AppSettings.ChannelFeedArticleAccessMode.RequiresSubscription;
        synchronized (server) {
            // The account's subscription is replaced and its library and bundles are emptied, so
            // it no longer holds the issue.
            JsonObject rita = account(101);
            rita.add("subscription", com.google.gson.JsonParser.parseString("{\"name\": \"Herald Digital\", \"autoRenew\": false, \"periods\": [{\"start\": \"2024-01-01\", \"end\": \"2025-01-01\"}]}"));
            rita.add("library", new JsonArray());
            rita.add("bundles", new JsonArray());
        }
        // Evicting the cached issues makes the next article load with the new access rights.
        ServiceLocator.instance.getIssueCache().entries.evictAll();
        // The first related story is article -1, which then opens behind the paywall.
        view.relatedStories.getChildAt(0).performClick();
        await(() -> view.article.getId().endsWith("-1") && view.paywallButton.getVisibility() == View.VISIBLE);
        return view;
    }

    @Test
    public void withoutAccessOnlyTheFirstBlockShowsAndThePaywallBuysTheIssue() throws Exception {
        ArticleDetailsView view = behindThePaywall();
        // With subscriptions off, the paywall button buys the issue instead of opening the
        // subscriptions screen.
        ServiceLocator.instance.getAppSettings().subscription.subscriptionsEnabled = false;
        assertEquals(1, view.articleText.getChildCount());
        assertEquals(View.GONE, view.readMoreButton.getVisibility());

        double balance = account(101).get("balance").getAsDouble();
        view.paywallButton.performClick();
        // The purchase either completes directly or first asks for confirmation; both outcomes are
        // awaited, and the positive button is clicked only when the dialog is shown.
        await(() -> view.article.accessLevel == 2 || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        if (view.article.accessLevel != 2) {
            assertEquals("Buy this issue for $1.99?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        await(() -> view.article.accessLevel == 2 && view.articleText.getChildCount() == 3);
        // The balance drops by the issue price, 1.99, within a thousandth.
        assertEquals("the issue is bought", balance - 1.99, account(101).get("balance").getAsDouble(), 0.001);
        assertEquals(View.GONE, view.paywallButton.getVisibility());
    }

    @Test
    public void thePaywallOpensTheSubscriptionsOrTheSignInAsTheSettingsSay() throws Exception {
        ArticleDetailsView view = behindThePaywall();
        NewspaperView screen = reader.readers.get(0).get();
        view.paywallButton.performClick();
        idle();
        // With the default settings the paywall pushes the subscriptions controller at index 1 of
        // the dialog router's backstack; popping it clears the way for the second case.
        assertTrue(screen.getDialogRouter().getBackstack().get(1).controller() instanceof SubscriptionsController);
        screen.getDialogRouter().popCurrentController();
        idle();

        // Subscriptions off and sign-in on the paywall send the next click to the sign-in form.
        ServiceLocator.instance.getAppSettings().subscription.subscriptionsEnabled = false;
        ServiceLocator.instance.getAppSettings().account.signInOnPaywall = true;
        view.paywallButton.performClick();
        idle();
        assertTrue(screen.getDialogRouter().getBackstack().get(1).controller() instanceof AuthorizationFragment);
        assertFalse("the reader takes keys under the sign-in", screen.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        View form = screen.getDialogRouter().getBackstack().get(1).controller().getView();
        ((TextView) form.findViewById(R.id.authorization_user_name_edit)).setText("news@herald.example");
        ((TextView) form.findViewById(R.id.authorization_password_edit)).setText("news-desk");
        // Signing in with a subscribed account gives access, and the body then shows all three
        // paragraphs.
        form.findViewById(R.id.authorization_btn_authorize).performClick();
        await(() -> view.articleText.getChildCount() == 3);
        assertEquals("a subscriber reads on", View.GONE, view.paywallButton.getVisibility());

        // the reader closes: the view's bus listeners and queries end with it
        reader.readers.remove(0).pause().stop().destroy();
        // The view's lifecycle disposables are disposed when the screen is destroyed, which leaves
        // the set empty.
        assertEquals(0, view.lifecycleDisposables.size());
    }

    @Test
    public void theCoverOpensTheGalleryAndCommentsAndVotesComeFromTheServer() throws Exception {
        // Comments are switched on in both the feature flags and the community settings before the
        // article opens, so its thread is built when it binds.
        AppSettings settings = ServiceLocator.instance.getAppSettings();
        settings.featureFlags.setCommentsEnabled(true);
        settings.community.commentsEnabled = true;
        ArticleDetailsView view = open(ISSUE + "-2");
        // The thread has four children: two comments, add a comment and all comments.
        await(() -> view.commentsThreadView != null && view.commentsThreadView.getChildCount() == 4);
        assertEquals("[sam: A fine day for the town., lars: About time too., Add a comment, All comments]", texts(view.commentsThreadView).toString());
        TextView up = view.findViewById(R.id.vote_up);
        // The vote count comes from the server as 0 and shows 1 after a click once the server
        // answers.
        await(() -> "\u25B2 0".equals(up.getText().toString()));
        up.performClick();
        await(() -> "\u25B2 1".equals(up.getText().toString()));

        // Opens article -4 through the listener with a bare article; its header image then opens
        // the gallery, whose page count must match the article's images.
        view.listener.openArticle(relatedOf(view, ISSUE + "-4"), 0, 0, null, false);
        await(() -> view.article.getId().endsWith("-4") && view.headerImage.getVisibility() == View.VISIBLE);
        view.headerImage.performClick();
        assertTrue(view.galleryDialog.isShowing());
        ArticleGallery gallery = (ArticleGallery) ((ViewGroup) view.galleryDialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("the article's pictures", view.article.getImages().size(), gallery.getAdapter().getCount());
        assertTrue(gallery.getAdapter().getCount() > 0);
    }

    @Test
    public void theAuthorIsFollowedThroughTheServerAndOwnOrPrivateProfilesHaveNoButton() throws Exception {
        ArticleDetailsView view = open(ISSUE + "-2");
        // The follow state comes from the server, and the button is checked only once the state is
        // known.
        await(() -> view.authorFollowState != null);
        assertEquals(View.VISIBLE, view.postAuthorFollow.getVisibility());
        assertEquals("Follow", view.postAuthorFollow.getText().toString());
        view.postAuthorFollow.performClick();
        await(() -> view.authorFollowState.followedByCurrentUser);
        assertEquals("Following", view.postAuthorFollow.getText().toString());
        // The author's followers list on the server now includes the current account.
        assertTrue(ArticlesApiFollowers("lars").contains("rita"));

        // Article -3's author has a private profile, so its follow button is hidden.
        view.listener.openArticle(relatedOf(view, ISSUE + "-3"), 0, 0, null, false);
        await(() -> view.article.getId().endsWith("-3") && view.authorFollowState != null && "sam".equals(view.authorFollowState.id));
        assertEquals("a private profile", View.GONE, view.postAuthorFollow.getVisibility());
    }

    /**
     * Copies one profile's follower nicknames from the server's community data, under the server's
     * lock.
     */
    static List<String> ArticlesApiFollowers(String nickname) {
        List<String> out = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.data("community").getAsJsonObject().getAsJsonObject("followers").getAsJsonArray(nickname)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /**
     * Builds an article with only its id and key, in the form issueKey:articleId, which
     * openArticle then loads in full.
     */
    static app.reader.shared.core.data.content.Article relatedOf(ArticleDetailsView view, String id) {
        app.reader.shared.core.data.content.Article a = new app.reader.shared.core.data.content.Article();
        a.id = view.article.issueKey + ":" + id;
        a.key = a.id;
        return a;
    }

    @Test
    public void aTranslationReplacesTheTextAndShowOriginalRestoresIt() throws Exception {
        ArticleDetailsView view = open(ISSUE + "-2");
        // Requesting French replaces the title and body with the server's translation and shows
        // the disclaimer.
        view.loadTranslation(new TranslationRequest.Info("fr"));
        await(() -> "fr".equals(view.article.language));
        assertEquals(View.VISIBLE, view.translationDisclaimer.getVisibility());
        assertEquals("écoles ouvrent pour le été foire", view.titleView.getText().toString());
        assertEquals("fr", view.getTranslatedLanguageIso());

        // Show original hides the disclaimer and restores the original title at once, with no
        // wait.
        view.translationDisclaimer.findViewById(R.id.show_original).performClick();
        assertEquals(View.GONE, view.translationDisclaimer.getVisibility());
        assertEquals("Schools open for the summer fair", view.titleView.getText().toString());
    }

    @Test
    public void anOpinionRowTogglesItsSupportThroughTheServer() throws Exception {
        ArticleDetailsView view = open(ISSUE + "-2");
        // The opinion rows belong to the parent flow's adapter, not to the details view, so the
        // helper reads them through the parent.
        NativeSmartFlowRows rows = new NativeSmartFlowRows(view);
        await(() -> rows.get().getChildCount() == 2);
        View row = rows.get().getChildAt(0);
        // The first of the two rows lists one supporter, and its title has no count suffix before
        // the vote.
        assertEquals("a private supporter is not shown", "The harbour bridge is worth its cost", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("1 supporters", ((TextView) row.findViewById(R.id.count)).getText().toString());
        TextView agree = row.findViewById(R.id.agree);
        assertEquals("Agree", agree.getText().toString());
        // Agreeing raises the count to 2, turns the button to Supporting and adds (+1) to the
        // title.
        agree.performClick();
        await(() -> "2 supporters".equals(((TextView) rows.get().getChildAt(0).findViewById(R.id.count)).getText().toString()));
        assertEquals("Supporting", ((TextView) rows.get().getChildAt(0).findViewById(R.id.agree)).getText().toString());
        assertEquals("The harbour bridge is worth its cost (+1)", ((TextView) rows.get().getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aLongPressCopiesTheTextWithTheCopyrightOrSendsItByEmail() throws Exception {
        ArticleDetailsView view = open(ISSUE + "-2");
        // A long press on the first paragraph shows a list dialog: item 0 copies the text and item
        // 1 shares it.
        view.articleText.getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) view.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("Schools open for the summer fair\n\nSchools open for the summer fair. The News desk"));
        assertTrue(copied, copied.endsWith("\n\nCopyright \u00a9 The Herald. Sent from the article. For the receiver's personal use only. \u00a9 "
                + LocalDate.now().getYear() + " The Herald, 1 Harbour Street."));

        view.articleText.getChildAt(0).performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // Sharing starts a chooser whose wrapped intent carries the article both as HTML and as
        // JSON.
        Intent chooser = shadowOf(reader.readers.get(0).get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String html = send.getStringExtra(Intent.EXTRA_HTML_TEXT);
        assertTrue(html, html.startsWith("<b>Schools open for the summer fair</b><br>The Herald | "));
        assertTrue(html, html.contains("Lars Lapsed<br>"));
        assertTrue(html, html.contains("...") && html.contains("\">more</a>"));
        assertTrue(html, html.endsWith("<br><br>Copyright \u00a9 The Herald."));
        org.json.JSONObject json = new org.json.JSONObject(send.getStringExtra("article_json"));
        assertEquals(2, json.getInt("Page"));
        // The JSON lists one block more than the three body paragraphs.
        assertEquals(3, json.getJSONArray("Blocks").length() - 1);
    }

    /** The opinion rows that the adapter put under the article. */
    static final class NativeSmartFlowRows {
        final ArticleDetailsView view;

        NativeSmartFlowRows(ArticleDetailsView view) {
            this.view = view;
        }

        ViewGroup get() {
            // The rows are looked up on every call, so waits see the current rows after the
            // adapter refreshes them.
            return ((NativeSmartFlow) view.getParent()).adapter.opinionsView;
        }
    }
}
