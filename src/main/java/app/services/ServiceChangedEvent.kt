package app.services

import com.evsanor.pressreader.android.core.Service

/** An account's data (profile, subscription) changed. */
class ServiceChangedEvent(@JvmField val service: Service?)
