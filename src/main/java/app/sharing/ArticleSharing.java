package app.sharing;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.theheraldeedition.android.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.reader.android.core.content.analytics.profiles.AnalyticProfile;
import app.reader.android.core.content.article.Article;
import app.reader.android.core.content.article.ArticleImage;
import app.reader.android.core.content.article.Continuation;
import app.reader.android.core.content.article.Page;
import app.reader.android.core.content.article.Tag;
import app.reader.android.core.content.article.Text;
import app.reader.android.core.content.config.AppConfig;
import app.reader.android.core.content.services.ServiceUrls;
import com.evsanor.pressreader.android.di.ServiceLocator;
import app.reader.android.core.net.monitor.NetworkMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleSharing {
    /**
     * Builds the shared-article JSON. A JSONException stops the build, and the object is returned
     * with whatever keys were already put. Failures in the analytics part are swallowed, and the
     * object is returned without profiles.
     */
    @SuppressLint({"StringFormatInvalid"})
    public static JSONObject buildArticleJson(Article article, String shareUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("Uid", article.uid);
            json.put("Id", article.getId());
            json.put("ArticleId", article.getArticleId());
            Text byline = article.byline;
            if (byline != null) {
                json.put("Byline", byline.text);
            }
            Text subtitle = article.subtitle;
            if (subtitle != null) {
                json.put("Subtitle", subtitle.text);
            }
            Text copyright = article.copyright;
            if (copyright != null) {
                json.put("Copyright", copyright.text);
            }
            Text annotation = article.annotation;
            if (annotation != null) {
                json.put("Annotation", annotation.text);
            }
            json.put("Rate", article.rate);
            json.put("PostsCount", article.postsCount);
            json.put("LikeItVotes", article.likeItVotes);
            json.put("HateItVotes", article.hateItVotes);
            json.put("CurrentUserVote", article.currentUserVote);
            json.put("BookmarkId", article.bookmarkId);
            json.put("Page", article.page.number);
            json.put("PageName", article.page.name);
            json.put("Section", article.page.section);
            // Both language keys take the issue language.
            json.put("Language", article.issue.language);
            json.put("OriginalLanguage", article.issue.language);
            json.put("isDetailed", 1);
            JSONObject issueJson = new JSONObject();
            issueJson.put("Id", article.issue.getId());
            issueJson.put("isRadioAvailable", article.issue.getInfo().isRadioSupported() ? 1 : 0);
            issueJson.put("mid", article.issue.getInfo().getMid());
            issueJson.put("Title", article.issue.getTitle());
            json.put("Issue", issueJson);
            // A null title text is sent as an empty string, so the Title key is still set.
            if (article.getTitle().text != null) {
                json.put("Title", article.getTitle().text);
            } else {
                json.put("Title", "");
            }
            JSONArray blocks = new JSONArray();
            // Index of the first block of this article among the blocks of all its siblings
            int startBlockIndex = 0;
            int blockIndex = 0;
            int textLength = 0;
            // Walks the blocks of every sibling in order. Example: sibling A with 3 blocks, then
            // this article with 2 blocks, gives 5 Blocks entries and StartBlockIdx 3.
            // CurrentTextLength counts only this article's 2 blocks.
            for (Article sibling : article.getSiblings(true, true)) {
                // The zero check keeps the first match. An article that is the first sibling
                // leaves the index at 0, which is also its correct start.
                if (sibling.getId().equals(article.getId()) && startBlockIndex == 0) {
                    startBlockIndex = blockIndex;
                }
                for (String block : sibling.getTextBlocks(false, false, true)) {
                    blocks.put(block);
                    if (sibling.getId().equals(article.getId())) {
                        textLength += block.length();
                    }
                    blockIndex++;
                }
            }
            if (ServiceLocator.instance.getAppConfig().articleSettings.showCopyright) {
                blocks.put(String.format(ServiceLocator.instance.context.getResources().getString(R.string.rss_copyright), Integer.valueOf(Calendar.getInstance().get(1))));
            }
            json.put("Blocks", blocks);
            // Totals under 10 characters are sent as 0: 7 gives 0, while 10 gives 10.
            json.put("CurrentTextLength", textLength < 10 ? 0 : textLength);
            json.put("StartBlockIdx", startBlockIndex);
            Continuation continuation = article.continuation;
            // Continuation page data is written only when the continuation, its page reference and
            // the referenced page are all present.
            if (!(continuation == null || continuation.getPageRef() == null || article.continuation.getPageRef().page == null)) {
                Page page = article.continuation.getPageRef().page;
                json.put("ContinuedFromPage", page.number);
                json.put("ContinuedFromPageName", page.name);
            }
            String imageServer = null;
            // The image server is fetched only when there is no share URL, and its value is used
            // only to test that it is non-empty.
            if (TextUtils.isEmpty(shareUrl)) {
                Service service = ServiceLocator.instance.getServiceManager().getActiveService();
                if (service != null) {
                    imageServer = (String) ServiceUrls.imageServer(service).blockingGet();
                }
            }
            JSONArray images = new JSONArray();
            List<ArticleImage> articleImages = article.getImages();
            for (int index = 0; index < articleImages.size(); index++) {
                ArticleImage articleImage = articleImages.get(index);
                // Images without a size are skipped in both modes.
                if (articleImage.size != null) {
                    JSONObject imageJson = new JSONObject();
                    if (!TextUtils.isEmpty(shareUrl)) {
                        // Each image links back through the share URL, with its source article id
                        // and region id as query parameters, giving shareUrl?artId=A&regid=R.
                        imageJson.put("Url", shareUrl + "?" + String.format("artId=%s&regid=%s", articleImage.sourceArticle.getId(), articleImage.regId));
                    } else if (!NetworkMonitor.isOnline() || ServiceLocator.instance.getAppConfig().articleSettings.hideImageUrls || TextUtils.isEmpty(imageServer)) {
                        // Without a share URL the image is only listed when its own URL may be given out
                        continue;
                    } else {
                        imageJson.put("Url", articleImage.getUrl());
                    }
                    // Ids follow each image's position in the full list, so skipped images leave
                    // gaps. If the second of three images is skipped, the ids sent are 1 and 3.
                    imageJson.put("Id", index + 1);
                    imageJson.put("Width", articleImage.size.width);
                    imageJson.put("Height", articleImage.size.height);
                    Text caption = articleImage.caption;
                    imageJson.put("Text", caption != null ? caption.text : "");
                    Text imageByline = articleImage.byline;
                    imageJson.put("Byline", imageByline != null ? imageByline.text : "");
                    images.put(imageJson);
                }
            }
            json.put("Images", images);
            JSONArray tags = new JSONArray();
            List<Tag> tagList = article.tags;
            for (int index = 0; index < tagList.size(); index++) {
                Tag tag = tagList.get(index);
                JSONObject tagJson = new JSONObject();
                tagJson.put("id", tag.id);
                tagJson.put("displayName", tag.displayName);
                tagJson.put("weight", tag.weight);
                tags.put(tagJson);
            }
            JSONObject classification = new JSONObject();
            classification.put("Tags", tags);
            json.put("Classification", classification);
            try {
                // Analytics profiles are added only when tracking is allowed and the issue has at
                // least one profile.
                if (!ServiceLocator.instance.getPrivacySettings().isTrackingAllowed()) {
                    return json;
                }
                // blockingGet waits for the profile lookup. Any exception here, including one from
                // that wait, returns the JSON without profiles.
                List<AnalyticProfile> profiles = (List<AnalyticProfile>) ServiceLocator.instance.getAnalyticsRepository().dataSource.getProfiles(article.issue).blockingGet();
                if (profiles.isEmpty()) {
                    return json;
                }
                JSONArray profilesJson = new JSONArray();
                for (AnalyticProfile analyticProfile : profiles) {
                    profilesJson.put(buildAnalyticsJson(analyticProfile));
                }
                if (profilesJson.length() > 0) {
                    json.put("AnalyticProfiles", profilesJson);
                }
                return json;
            } catch (Exception ignored) {
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, because every path of the inner try returns.
        return json;
    }

    public static void copyToClipboard(String text) {
        String clipText = text + "\n\n" + buildCopyrightText(ServiceLocator.instance.context.getString(R.string.copyright_send_by_article), ServiceLocator.instance.context.getString(R.string.copyright_receipt_article));
        ((ClipboardManager) ServiceLocator.instance.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(ServiceLocator.instance.context.getString(R.string.copied_to_clipboard), clipText));
        Toast.makeText(ServiceLocator.instance.context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    public static String buildShareHtml(Article article, String url) {
        StringBuilder summary = new StringBuilder();
        Text annotation = article.annotation;
        // When an annotation is present, it opens the summary, followed by a period and a space.
        if (!(annotation == null || TextUtils.isEmpty(annotation.text))) {
            summary.append(article.annotation.text);
            summary.append(". ");
        }
        try {
            Iterator<String> it = article.getSummaryParts().iterator();
            while (it.hasNext()) {
                summary.append(it.next());
                // The length check runs after each append, so the part that crosses 255 characters
                // is kept whole and the summary can run longer. Example: 250 characters plus a
                // 40-character part gives 290, and the loop stops.
                if (summary.length() > 255) {
                    break;
                }
            }
        } catch (IOException e) {
            // On an IOException, the summary keeps the parts gathered so far.
            e.printStackTrace();
        }
        StringBuilder html = new StringBuilder();
        if (!(article.getTitle() == null || TextUtils.isEmpty(article.getTitle().text))) {
            html.append("<b>");
            html.append(article.getTitle().text);
            html.append("</b><br>");
        }
        html.append(article.issue.getTitle());
        html.append(" | ");
        // Locale.US keeps the abbreviated month name in English whatever the device locale is. The
        // pattern gives that month name, an unpadded day and a four-digit year.
        html.append(new SimpleDateFormat("MMM d yyyy", Locale.US).format(article.issue.getDate()));
        html.append("<br><br>");
        Text byline = article.byline;
        if (!(byline == null || TextUtils.isEmpty(byline.text))) {
            html.append(article.byline.text);
            html.append("<br>");
        }
        html.append("<br>");
        html.append((CharSequence) summary);
        html.append("...");
        html.append(String.format(" <a href=\"%s\">%s</a>", url, ServiceLocator.instance.context.getResources().getString(R.string.more)));
        html.append("<br><br>");
        html.append(String.format("<a href=\"%s\">%s</a>", url, url));
        html.append("<br><br>&#8212&#8212&#8212<br><br>");
        html.append(ServiceLocator.instance.context.getResources().getString(R.string.copyright));
        return html.toString();
    }

    public static String buildCopyrightText(String sent, String receipt) {
        return (ServiceLocator.instance.context.getResources().getString(R.string.copyright) + ServiceLocator.instance.context.getResources().getString(R.string.copyright_address)).replace("$YEAR", new StringBuilder("").append(Calendar.getInstance().get(1)).toString()).replace("$SENT", sent).replace("$RECEIPT", receipt);
    }

    /**
     * True for a registered user on the given service, or when either sharing flag in the config
     * is on. A null service still passes when a flag is set.
     */
    public static boolean isArticleShareable(Service service) {
        AppConfig config = ServiceLocator.instance.getAppConfig();
        return (service != null && service.isRegisteredUser()) || config.socialSettings.allowSharing || config.articleSettings.sharingEnabled;
    }

    /**
     * Maps the four profile fields; on a JSONException the partly filled object is returned.
     */
    public static JSONObject buildAnalyticsJson(AnalyticProfile analyticProfile) {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", analyticProfile.id);
            json.put("Type", analyticProfile.type);
            json.put("TrackerId", analyticProfile.trackerID);
            json.put("Version", analyticProfile.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
