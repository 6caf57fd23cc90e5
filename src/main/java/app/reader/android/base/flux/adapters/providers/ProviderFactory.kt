/*
 * The account is captured when the provider is created, so after an account switch a new provider
 * is needed.
 */
package app.reader.android.base.flux.adapters.providers

import com.evsanor.pressreader.android.di.ServiceLocator

object ProviderFactory {
    /** The provider of the current account's bookmarks. */
    @JvmStatic
    fun create() = ArticleProvider(ServiceLocator.instance.serviceManager.currentService)
}
