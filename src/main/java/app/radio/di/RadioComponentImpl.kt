/*
 * Holds the radio's current request and builds the radio screen's view model on demand. Each
 * factory from the provider creates a RadioListenViewModel with a new RadioPlayer and the request
 * as it stands at creation time.
 */
package app.radio.di

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.radio.player.RadioPlayer
import app.radio.viewmodel.RadioListenViewModel
import javax.inject.Provider

class RadioComponentImpl(private val context: Context) : RadioComponent {
    override var request: Bundle? = null

    /** Makes the radio screen's view model: a player of its own for the request. */
    val viewModelFactoryProvider = Provider<ViewModelProvider.Factory> {
        object : ViewModelProvider.Factory {
            /**
             * A null request becomes an empty Bundle, which makes RadioPlaylist load the
             * downloaded issues of every title.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                modelClass.cast(RadioListenViewModel(RadioPlayer(context), request ?: Bundle()))!!
        }
    }
}
