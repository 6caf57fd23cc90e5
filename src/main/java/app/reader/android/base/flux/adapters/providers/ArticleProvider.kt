/*
 * Reads and writes the bookmarked articles that the device keeps for each account in the bookmarks
 * preferences. Every read of articles decodes the stored JSON afresh and flags each result as
 * bookmarked. load gives an empty list when there is no account, and the "[]" default gives one
 * for an account with nothing stored.
 */
package app.reader.android.base.flux.adapters.providers

import android.content.SharedPreferences
import app.reader.android.base.data.article.Article
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.google.gson.Gson

/**
 * The articles of a flow list: the account's bookmarks, as the device keeps them (the
 * "bookmarks" preferences, a JSON list under the account's id), newest first.
 */
class ArticleProvider(private val service: Service?) {
    val articles: List<Article>
        get() = load(service).onEach { it.isBookmarked = true }

    companion object {
        private val prefs: SharedPreferences
            get() = ServiceLocator.instance.context.getSharedPreferences("bookmarks", 0)

        @JvmStatic
        fun load(service: Service?): List<Article> = service?.let {
            Gson().fromJson(prefs.getString(it.id.toString(), "[]"), Array<Article>::class.java).toList()
        } ?: emptyList()

        /** Keeps the account's bookmarks as the news server lists them. */
        @JvmStatic
        fun save(service: Service, json: String) {
            // Replaces the account's whole entry with the server's reply; apply writes it in the
            // background.
            prefs.edit().putString(service.id.toString(), json).apply()
        }
    }
}
