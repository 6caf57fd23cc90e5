/*
 * Names the kinds of feed a flow list is built for; TopNews is the only one.
 */
package app.reader.android.base.flux.feed

/** What a feed shows. */
object FeedSettings {
    enum class FeedType {
        TopNews
    }
}
