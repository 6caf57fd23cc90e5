/*
 * A mutable article model that the response mapper fills and the article view reads. The lists
 * start empty, so readers can iterate them without null checks, while the single blocks, author
 * and source may be null.
 */
package app.reader.shared.core.data.content;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.reader.shared.core.reading.flow.tags.HashtagInfo;

/** An article as the article view shows it: its blocks of text, pictures, author and source. */
public class Article {
    public String id;
    public String key;
    public String language;
    public String issueKey;
    public String sectionKey;
    public ArticleAuthor author;
    public ArticleSource source;
    public ArticleBlock coverBlock;
    public TextBlock headlineBlock;
    public TextBlock bylineBlock;
    public TextBlock subtitleBlock;
    public TextBlock copyrightBlock;
    public TextBlock annotationBlock;
    public List<TextBlock> textBlocks = new ArrayList<>();
    public List<ArticleBlock> images = new ArrayList<>();
    public List<ArticleImage> externalImages = new ArrayList<>();
    public List<Article> relatedArticles = new ArrayList<>();
    public HashtagInfo hashtagInfo;
    public Collection<String> hashtags = new ArrayList<>();
    public List<HashtagInfo> tags = new ArrayList<>();
    public List<ArticleLink> links = new ArrayList<>();
    /** 2 is open to everyone; any other level keeps the text behind the paywall. */
    public int accessLevel;
    public int commentsCount;
    public int moreArticlesCount;
    public boolean fullTextLoaded;

    public String getKey() {
        return key;
    }

    public String getId() {
        return id;
    }

    /** A new list of all the article's pictures on each call. */
    public List<ArticleBlock> getImages() {
        // Changing the returned list leaves the article's own list untouched, but the blocks in it
        // are the same objects.
        return new ArrayList<>(images);
    }

    /** The blocks of the text; its callers are ready for text that cannot be read. */
    public List<TextBlock> getTextBlocks() throws IOException {
        // Returns the live list, so changes go into the article; this body never throws, and the
        // IOException is in the signature only.
        return textBlocks;
    }

    public TextBlock getHeadlineBlock() {
        return headlineBlock;
    }

    public boolean hasComments() {
        // A count of zero or below means no comments.
        return commentsCount > 0;
    }
}
