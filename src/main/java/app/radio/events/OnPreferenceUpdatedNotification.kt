package app.radio.events

/** A user setting changed (posted on RxBus); key names it. */
class OnPreferenceUpdatedNotification(@JvmField val key: String)
