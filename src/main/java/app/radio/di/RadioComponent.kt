package app.radio.di

import android.os.Bundle
import com.evsanor.pressreader.android.di.ServiceLocator

/** The radio's parts: the arguments that the navigator opened it with, and its screen's view models. */
interface RadioComponent {
    /** The radio's arguments last asked for: issue_cid, issue_date (yyyyMMdd), issue_article_id. */
    var request: Bundle?

    companion object {
        /** The component of the app's current start. */
        @JvmStatic
        val component: RadioComponent get() = ServiceLocator.instance.radioComponent
    }
}
