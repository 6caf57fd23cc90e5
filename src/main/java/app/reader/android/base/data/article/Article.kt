/*
 * Holds an issue article's ids and titles, plus a bookmark flag marked transient, so serialization
 * that honors transient fields leaves it out. issueId rebuilds the issue's id from cid and date.
 */
package app.reader.android.base.data.article

/**
 * An article of an issue: the story of one of its pages, under the page's headline. Its id is the
 * issue's id (cid and yyyyMMdd date) and the page number, as "hrld20260105-3".
 */
class Article(
    @JvmField val id: String,
    @JvmField val cid: String,
    /** The issue's date, yyyy-MM-dd. */
    @JvmField val date: String,
    @JvmField val page: Int,
    @JvmField val title: String?,
    @JvmField val issueTitle: String?
) {
    /** Whether the article is among the account's bookmarks. */
    @Transient
    @JvmField
    var isBookmarked = false

    /**
     * The cid followed by the date without dashes, so a yyyy-MM-dd date becomes yyyyMMdd after the
     * cid.
     */
    val issueId: String get() = cid + date.replace("-", "")
}
