/*
 * pickAvatar opens the system picker for images, and the screen's activity result then reaches
 * handleActivityResult. That method reads the picked file on the io scheduler, uploads it
 * Base64-encoded and builds the photo URL from the reply. Back on the main thread, the URL is
 * stored on the service, the services are saved, the host's view loads the photo, and a
 * ServiceChangedEvent is posted. The service may be changed or null; with none, a pick is ignored.
 */
package app.avatar

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.widget.Toast
import app.avatar.ui.AvatarHost
import app.services.ServiceChangedEvent
import com.bluelinelabs.conductor.Controller
import com.bumptech.glide.Glide
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.theheraldeedition.android.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Picks a new photo for the account and uploads it to the news server; the host then shows it. The pick goes through
 * the host screen when it is one, so that its result comes back to it.
 */
class AvatarUploadPresenter(private val host: AvatarHost, var service: Service?, private val activity: Activity?) {
    fun pickAvatar() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        (host as? Controller)?.startActivityForResult(intent, REQUEST_AVATAR) ?: activity?.startActivityForResult(intent, REQUEST_AVATAR)
    }

    fun onActivityResult(requestCode: Int, data: Intent?) {
        // The Boolean from handleActivityResult is dropped here.
        handleActivityResult(requestCode, data)
    }

    /** Takes the picked photo of a pick's result (true); a result of another request is left alone (false). */
    fun handleActivityResult(requestCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_AVATAR) return false
        // A cancelled pick has no data, and a missing account has nowhere to upload. Both still
        // return true, because the result did belong to this request.
        val uri = data?.data ?: return true
        val service = service ?: return true
        val context = ServiceLocator.instance.context
        Single.fromCallable {
            // The whole file is read into memory. A null stream fails at !!, and like any failure
            // in this block it ends in the error toast.
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            val client = ServiceLocator.instance.networkClient
            // NO_WRAP keeps the Base64 body on one line. The reply must carry a path string, or
            // getString throws and the toast shows.
            val reply = JSONObject(client.post("profile/avatar", service, Base64.encodeToString(bytes, Base64.NO_WRAP), "text/plain"))
            // The path is appended straight to baseUrl, with nothing added between them.
            client.baseUrl + reply.getString("path")
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ url ->
            service.coverUrl = url
            // save runs after coverUrl is set, so the saved state includes the new URL.
            ServiceLocator.instance.serviceManager.save()
            // The placeholder shows while the image loads. With no avatar view, only the stored
            // URL changes.
            host.avatarView?.let { Glide.with(it).load(url).placeholder(R.drawable.user_photo).into(it) }
            RxBus.post(ServiceChangedEvent(service))
        }, { Toast.makeText(context, R.string.error_network_error, Toast.LENGTH_LONG).show() })
        return true
    }

    companion object {
        /**
         * Tags the pick so that handleActivityResult can tell its result apart from others.
         */
        const val REQUEST_AVATAR = 3001
    }
}
