package app.reader.android.base.flux.adapters.blocks

import app.reader.android.base.data.article.Article

/** The content of an article's row. */
class ArticleBlock(val article: Article)
