/*
 * Tags a header row with its section kind: bookmarks or downloaded.
 */
package app.reader.android.base.flux.adapters.blocks

/** The content of a section's header row. */
class HeaderBlock(val type: Type) {
    enum class Type {
        BOOKMARKS,
        DOWNLOADED
    }
}
