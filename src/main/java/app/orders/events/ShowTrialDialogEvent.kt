package app.orders.events

import com.evsanor.pressreader.android.core.Service

/** Asks for the trial offer of the service once the sign-in screen has closed. */
class ShowTrialDialogEvent(@JvmField val service: Service?)
