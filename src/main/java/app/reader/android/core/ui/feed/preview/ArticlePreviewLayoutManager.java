package app.reader.android.core.ui.feed.preview;

/** How a feed lays out its article previews; the rows here take their layouts' own. */
public class ArticlePreviewLayoutManager {
}
