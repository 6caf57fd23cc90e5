/*
 * load only defers the request until subscription. No scheduler is set here, so the request runs
 * on the subscriber's thread.
 */
package app.core.config

import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import io.reactivex.Single
import org.json.JSONObject

/** The news server's client config for an account (titleSubscriptions: it may subscribe to titles). */
object ClientConfigService {
    /** The account's config; an empty one, all its options off, when the server can't give it. */
    fun load(service: Service?): Single<JSONObject> = Single.fromCallable {
        // Any failure, in the network or in parsing, becomes an empty object, so the Single never
        // errors and every optBoolean read on it gives false.
        try {
            JSONObject(ServiceLocator.instance.networkClient.get("client/config", service))
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
