package app.reader.android.base.flux.adapters.model

/** A section of a flow list; the library's rows have none. */
class Section
