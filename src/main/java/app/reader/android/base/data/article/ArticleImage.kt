package app.reader.android.base.data.article

/** An article's picture; the pages' stories of this app's issues have none. */
class ArticleImage
