package app.news.android.core.catalog

/** The icon of a product of the catalog: its title's. */
class ProductIcon(@JvmField val cid: String)
