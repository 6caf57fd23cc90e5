package app.core.events

import com.evsanor.pressreader.android.core.Service

/** Another account became the current one. */
class ServiceSelectedEvent(@JvmField val service: Service?)
