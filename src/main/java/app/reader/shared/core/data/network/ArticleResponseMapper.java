package app.reader.shared.core.data.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

import app.reader.shared.core.data.content.Article;
import app.reader.shared.core.data.content.ArticleAuthor;
import app.reader.shared.core.data.content.ArticleBlock;
import app.reader.shared.core.data.content.ArticleImage;
import app.reader.shared.core.data.content.ArticleLink;
import app.reader.shared.core.data.content.ArticleSource;
import app.reader.shared.core.data.content.LinkType;
import app.reader.shared.core.data.content.TextBlock;
import app.reader.shared.core.reading.flow.tags.HashtagInfo;
import io.reactivex.functions.Function;

/** An article reply of the server (articles/GetArticle) as an Article. */
public final class ArticleResponseMapper implements Function<JsonElement, Article> {
    /**
     * Keeps no state, so one instance serves every call.
     */
    public static final ArticleResponseMapper INSTANCE = new ArticleResponseMapper();

    @Override
    public Article apply(JsonElement json) {
        // Throws unless the reply is a JSON object.
        JsonObject o = json.getAsJsonObject();
        Article a = new Article();
        a.id = o.get("id").getAsString();
        // The key is the id; ArticleHistory tracks articles by this key.
        a.key = a.id;
        a.language = o.get("language").getAsString();
        a.issueKey = o.get("issue").getAsString();
        a.sectionKey = o.get("section").getAsString();
        // Kept as the number the server sends; 2 is the open level.
        a.accessLevel = o.get("accessLevel").getAsInt();
        a.fullTextLoaded = o.get("fullText").getAsBoolean();
        a.commentsCount = o.get("commentsCount").getAsInt();
        a.moreArticlesCount = o.get("moreArticlesCount").getAsInt();
        a.headlineBlock = new TextBlock(o.get("title").getAsString(), 0);
        a.bylineBlock = text(o, "byline");
        a.subtitleBlock = text(o, "subtitle");
        a.copyrightBlock = text(o, "copyright");
        for (JsonElement b : o.getAsJsonArray("blocks")) {
            // Body blocks keep the type the server sends, which the reader uses to style them.
            a.textBlocks.add(new TextBlock(b.getAsJsonObject().get("text").getAsString(), b.getAsJsonObject().get("type").getAsInt()));
        }
        for (JsonElement e : o.getAsJsonArray("images")) {
            JsonObject i = e.getAsJsonObject();
            ArticleBlock block = new ArticleBlock();
            block.id = i.get("id").getAsLong();
            block.uuid = i.get("uuid").getAsString();
            block.url = i.get("url").getAsString();
            block.size = new ArticleBlock.Size(i.get("width").getAsInt(), i.get("height").getAsInt());
            a.images.add(block);
        }
        // Outside images go to their own list, apart from the issue's images.
        for (JsonElement e : o.getAsJsonArray("externalImages")) {
            JsonObject i = e.getAsJsonObject();
            ArticleImage image = new ArticleImage();
            image.imageUrl = i.get("imageUrl").getAsString();
            image.linkUrl = i.get("linkUrl").getAsString();
            image.width = i.get("width").getAsInt();
            image.height = i.get("height").getAsInt();
            a.externalImages.add(image);
        }
        for (JsonElement e : o.getAsJsonArray("hashtags")) {
            a.hashtags.add(e.getAsString());
        }
        for (JsonElement e : o.getAsJsonArray("tags")) {
            // Each tag needs both a name and a color.
            a.tags.add(new HashtagInfo(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("color").getAsString()));
        }
        for (JsonElement e : o.getAsJsonArray("links")) {
            ArticleLink link = new ArticleLink();
            // The type string must match a LinkType name exactly, such as Related; any other value
            // throws IllegalArgumentException.
            link.type = LinkType.valueOf(e.getAsJsonObject().get("type").getAsString());
            link.title = e.getAsJsonObject().get("title").getAsString();
            link.target = e.getAsJsonObject().get("target").getAsString();
            a.links.add(link);
        }
        for (JsonElement e : o.getAsJsonArray("related")) {
            // Related articles carry only an id, key and headline; their lists stay empty.
            Article related = new Article();
            related.id = e.getAsJsonObject().get("id").getAsString();
            related.key = related.id;
            related.headlineBlock = new TextBlock(e.getAsJsonObject().get("title").getAsString(), 0);
            a.relatedArticles.add(related);
        }
        JsonObject author = o.getAsJsonObject("author");
        a.author = new ArticleAuthor();
        a.author.name = author.get("name").getAsString();
        a.author.userId = author.get("userId").getAsString();
        // The date comes from the article object, not the author object, read as milliseconds
        // since the epoch.
        a.author.date = new Date(o.get("date").getAsLong());
        JsonObject source = o.getAsJsonObject("source");
        a.source = new ArticleSource();
        a.source.issue = source.get("issue").getAsString();
        a.source.title = source.get("title").getAsString();
        // The source and author share one Date object, so changing one changes both.
        a.source.date = a.author.date;
        // coverBlock, annotationBlock, hashtagInfo, the author's avatarUrl and the source's logos
        // and localInfo are not set here and stay null.
        return a;
    }

    private static TextBlock text(JsonObject o, String key) {
        // A missing key gives a null block; a key that is present but set to JSON null still fails
        // at getAsString.
        return o.has(key) ? new TextBlock(o.get(key).getAsString(), 0) : null;
    }
}
