package app.reader.android.base.flux.adapters.model

/** A pageset of a flow list; the library's rows have none. */
class PageSet
