/*
 * Holds one permission result so that it can be handed later, through an Rx subscribe, to a
 * provider.
 */
package app.social

import io.reactivex.functions.Consumer

/** Hands a permission request's result to the provider whose sign-in asked for it. */
class PermissionsResultConsumer(private val permissions: Array<String?>, private val grantResults: IntArray) : Consumer<SocialAccount> {
    override fun accept(provider: SocialAccount) = provider.onRequestPermissionsResult(permissions, grantResults)
}
