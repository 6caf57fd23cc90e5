package app.news.android.core.features.events

import com.evsanor.pressreader.android.core.Service

/** A payment of the account went through. */
class PaymentEvent(@JvmField val service: Service?)
