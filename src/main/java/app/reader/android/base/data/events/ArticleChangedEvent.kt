package app.reader.android.base.data.events

import app.reader.android.base.data.article.Article

/** The article changed (its bookmark); null: any of them may have. Posted on the app's bus. */
class ArticleChangedEvent(val article: Article?)
