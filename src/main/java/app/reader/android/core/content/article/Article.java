/*
 * Holds a shared article as public fields, with getters that other code reads through. The list
 * fields start empty, not null. The getters that take flags ignore them and return the stored
 * lists as they are. Issue carries the edition's identity and an Info created along with it.
 */
package app.reader.android.core.content.article;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** An article as it is shared: its texts, votes, page and issue, and the articles it continues in. */
public class Article {
    public String id;
    public String articleId;
    public String uid;
    public Text title;
    public Text byline;
    public Text subtitle;
    public Text copyright;
    public Text annotation;
    public int rate;
    public int postsCount;
    public int likeItVotes;
    public int hateItVotes;
    public int currentUserVote;
    public String bookmarkId;
    public Page page;
    public Issue issue;
    public Continuation continuation;
    public List<Tag> tags = new ArrayList<>();
    public List<String> textBlocks = new ArrayList<>();
    public List<ArticleImage> images = new ArrayList<>();
    /** The parts of the story in reading order, this one among them; alone, just this one. */
    public List<Article> siblings;

    public String getId() {
        return id;
    }

    public String getArticleId() {
        return articleId;
    }

    public Text getTitle() {
        return title;
    }

    /**
     * Both flags are ignored; without siblings, the result is a one-element list holding this
     * article.
     */
    public Iterable<Article> getSiblings(boolean before, boolean after) {
        return siblings != null ? siblings : Collections.singletonList(this);
    }

    /**
     * All three flags are ignored: the whole textBlocks list comes back whatever is asked for.
     */
    public Iterable<String> getTextBlocks(boolean title, boolean byline, boolean body) {
        return textBlocks;
    }

    public List<ArticleImage> getImages() {
        return images;
    }

    /** The blocks of the text that sum it up; its callers are ready for text that cannot be read. */
    public Iterable<String> getSummaryParts() throws IOException {
        return textBlocks;
    }

    /** The issue of the article. */
    public static class Issue {
        public String id;
        public String language;
        public String title;
        public Date date;
        /**
         * Final and created with the issue, so getInfo never returns null.
         */
        public final Info info = new Info();

        public String getId() {
            return id;
        }

        public Info getInfo() {
            return info;
        }

        public String getTitle() {
            return title;
        }

        public Date getDate() {
            return date;
        }
    }

    /**
     * Holds the radio flag and mid, false and 0 until they are set.
     */
    public static class Info {
        public boolean radioSupported;
        public long mid;

        public boolean isRadioSupported() {
            return radioSupported;
        }

        public long getMid() {
            return mid;
        }
    }
}
