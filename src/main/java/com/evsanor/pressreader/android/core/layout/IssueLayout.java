/*
 * Turns an issue's layout.json into Page objects and serves their images. The constructor reads
 * the pages in two passes: first each page with its articles, then its links and media, which are
 * resolved against the articles and sections already read. Every article, link and media item goes
 * into the page's areas in that order, and Page.findTarget relies on it to let links and media win
 * over the article beneath them. getImage reads a page's PNG from lowres.zip or hires.zip through
 * a small in-memory cache, and preloadImages fills that cache on the io scheduler.
 */
package com.evsanor.pressreader.android.core.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.LruCache;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The issue's layout as layout.json gives it: its pages, each with its articles, links and media
 * (the areas are in page pixels), and the page images of lowres.zip and hires.zip.
 */
public class IssueLayout {
    private final LibraryIssue issue;
    private final List<Page> pages = new ArrayList<>();
    /**
     * Counts entries, not bytes: it holds at most 8 images of both resolutions together and drops
     * the least recently used first.
     */
    private final LruCache<String, Bitmap> images = new LruCache<>(8);

    public IssueLayout(LibraryIssue issue, JSONObject json) {
        this.issue = issue;
        JSONArray list = json.optJSONArray("pages");
        List<JSONObject> sources = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            // A page without "number" takes its position, counting from 1.
            Page page = new Page(this, p.optInt("number", i + 1), p.optString("label"), p.optString("section"),
                    p.optString("headline"), p.optInt("width"), p.optInt("height"));
            JSONArray articles = p.optJSONArray("articles");
            for (int a = 0; articles != null && a < articles.length(); a++) {
                JSONObject o = articles.optJSONObject(a);
                Article article = new Article(o.optString("id"), o.optString("headline"), rect(o));
                article.page = page;
                page.articles.add(article);
                // Articles enter areas first, so any link or media over them, added later, is what
                // findTarget returns.
                page.areas.put(article, article.rect);
            }
            pages.add(page);
            sources.add(p);
        }
        // Links come second: an article link may point to an article on a later page.
        for (Page page : pages) {
            // Assumes pages are numbered 1, 2, 3 in array order, so that number - 1 is the index
            // of the page's JSON in sources.
            JSONObject p = sources.get(page.number - 1);
            JSONArray links = p.optJSONArray("links");
            for (int l = 0; links != null && l < links.length(); l++) {
                JSONObject o = links.optJSONObject(l);
                String type = o.optString("type");
                String value = o.optString("value");
                Object target;
                if ("Article".equals(type)) {
                    // A link to an unknown article id is dropped; a known one points at the
                    // article's first part in page order.
                    target = getArticle(value) == null ? null : new ArticleLink(getArticle(value));
                } else if ("Section".equals(type)) {
                    // Resolves to the first page of the section with that title; with no match,
                    // the link is dropped.
                    target = sectionStart(json.optJSONArray("sections"), value);
                } else {
                    target = new Link(type, value);
                }
                if (target != null) {
                    page.areas.put(target, rect(o));
                }
            }
            JSONArray media = p.optJSONArray("media");
            for (int m = 0; media != null && m < media.length(); m++) {
                JSONObject o = media.optJSONObject(m);
                // valueOf needs one of the enum's exact lowercase names; any other type, or none,
                // throws IllegalArgumentException and the layout is not built.
                MediaItem.Type type = MediaItem.Type.valueOf(o.optString("type"));
                RectF area = rect(o);
                MediaItem item = type == MediaItem.Type.gallery || type == MediaItem.Type.link
                        ? new MediaItem(type, o.optString("url"))
                        : new PlayableMedia(type, o.optString("url"), new MediaFrame((int) area.width(), (int) area.height()));
                JSONArray resources = o.optJSONArray("resources");
                // resourceIds stays null when the item lists no resources.
                if (resources != null) {
                    item.resourceIds = new ArrayList<>();
                    for (int r = 0; r < resources.length(); r++) {
                        item.resourceIds.add(resources.optString(r));
                    }
                }
                page.areas.put(item, area);
            }
        }
    }

    private static RectF rect(JSONObject o) {
        float x = (float) o.optDouble("x", 0);
        float y = (float) o.optDouble("y", 0);
        // x, y, w and h become left, top, right and bottom: 10, 20, 100 and 50 give (10, 20, 110,
        // 70); missing values count as 0.
        return new RectF(x, y, x + (float) o.optDouble("w", 0), y + (float) o.optDouble("h", 0));
    }

    private static PageLink sectionStart(JSONArray sections, String title) {
        for (int i = 0; sections != null && i < sections.length(); i++) {
            if (title.equals(sections.optJSONObject(i).optString("title"))) {
                // A section without "first" gives page 0, which getPage maps to null.
                return new PageLink(sections.optJSONObject(i).optInt("first"));
            }
        }
        return null;
    }

    public LibraryIssue getIssue() {
        return issue;
    }

    public List<Page> getPages() {
        return pages;
    }

    /** The page of the number (from 1), or null past the ends. */
    public Page getPage(int number) {
        // Number n is at index n - 1; 0 and pages.size() + 1 give null.
        return number >= 1 && number <= pages.size() ? pages.get(number - 1) : null;
    }

    public boolean hasArticles() {
        for (Page page : pages) {
            if (!page.articles.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Every part of the article of the id: an article may run over several pages. */
    public Iterable<Article> getArticles(String id) {
        List<Article> found = new ArrayList<>();
        for (Page page : pages) {
            for (Article article : page.articles) {
                if (article.getId().equals(id)) {
                    found.add(article);
                }
            }
        }
        return found;
    }

    public Article getArticle(String id) {
        for (Article article : getArticles(id)) {
            // Returns the first part found, in page order, or null.
            return article;
        }
        return null;
    }

    /** The page's image from the issue's archive, high or low resolution; null when it is not there. */
    public Bitmap getImage(int number, boolean hiRes) {
        File archive = hiRes ? issue.getHiResArchive() : issue.getLowResArchive();
        // Page 3 is cached as "3h" in high resolution and as "3l" in low.
        String key = number + (hiRes ? "h" : "l");
        Bitmap image = images.get(key);
        if (image == null && archive.exists()) {
            try (ZipFile zip = new ZipFile(archive)) {
                ZipEntry entry = zip.getEntry(number + ".png");
                if (entry != null) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        image = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Exception e) {
                // A damaged or unreadable archive gives null and caches nothing, so the next call
                // tries again.
                return null;
            }
            // A missing entry, or an image BitmapFactory cannot decode, is not cached either.
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    /** Reads the low-resolution images in the background, so that paging shows them at once. */
    public Disposable preloadImages() {
        // onErrorComplete swallows any error, and the returned Disposable lets the caller stop the
        // work.
        return Completable.fromAction(() -> {
            // Iterates over a copy, so the loop never walks the live page list.
            for (Page page : new ArrayList<>(pages)) {
                getImage(page.number, false);
            }
        }).subscribeOn(Schedulers.io()).onErrorComplete().subscribe();
    }
}
