package app.reader.android.base.flux.adapters.model

/** A comment of a flow list; the library's rows have none. */
class Comment
