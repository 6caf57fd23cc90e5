/*
 * Makes blocking HTTP calls with HttpURLConnection and reads the reply as text or into a file, so
 * callers run it off the main thread, as OrderViewModel does on Rx's io scheduler. get, post and
 * download all go through call, which builds the URL, sets the headers, sends any body, checks the
 * status and hands the reply stream to the given reader.
 */
package app.net

import android.content.Context
import app.orders.api.client.info.ClientInfo
import com.evsanor.pressreader.android.core.Service
import com.evsanor.theheraldeedition.android.R
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Calls the news server at the base URL of the app's settings: the user's "server_url" setting,
 * else the build's. A service's access code goes with each call as its token; any status other
 * than 2xx is an IOException carrying the reply. A path with a scheme is a whole URL of another server.
 */
class NetworkClient(private val context: Context) {
    /**
     * Read on every call, so a changed server_url setting applies from the next request.
     */
    val baseUrl: String
        get() = context.getSharedPreferences("user_settings", 0)
            .getString("server_url", null) ?: context.getString(R.string.server_url)

    fun get(path: String, service: Service?, vararg params: Pair<String, Any?>): String =
        call("GET", path, service, params, null, null) { it.bufferedReader().readText() }

    fun post(path: String, service: Service?, body: String, contentType: String, vararg params: Pair<String, Any?>): String =
        call("POST", path, service, params, body, contentType) { it.bufferedReader().readText() }

    /** Saves the reply to the file. */
    fun download(path: String, service: Service?, target: File, vararg params: Pair<String, Any?>) =
        call("GET", path, service, params, null, null) { input -> target.outputStream().use { input.copyTo(it) } }

    private fun <T> call(method: String, path: String, service: Service?, params: Array<out Pair<String, Any?>>,
                         body: String?, contentType: String?, read: (InputStream) -> T): T {
        // Params with a null value are dropped and the rest are URL-encoded as UTF-8: "cid" to "a
        // b" with "x" to null gives cid=a+b.
        val query = params.filter { it.second != null }
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
        // Base URL and path are joined as they are, with no slash added, so one of them has to
        // carry the slash.
        val connection = URL((if (path.contains("://")) "" else baseUrl) + path + if (query.isEmpty()) "" else "?$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15000
            // In milliseconds: 15 s to connect, 30 s to read; a timeout is thrown as an
            // IOException.
            connection.readTimeout = 30000
            // With no service or no access code the call goes out without an Authorization header.
            service?.accessCode?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            ClientInfo.appInfo?.let { connection.setRequestProperty("X-Client-App", it.toString()) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                // Kotlin's toByteArray encodes the body as UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading the status sends the request and waits for the reply.
            val code = connection.responseCode
            if (code !in 200..299) {
                // The server's error body, when there is one, ends the message, as in GET
                // issues/dates: 404 followed by the server's text.
                throw IOException("$method $path: $code ${connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""}")
            }
            // The reader runs while the connection is open, and the stream closes before
            // disconnect runs in finally.
            return connection.inputStream.use(read)
        } finally {
            connection.disconnect()
        }
    }
}
