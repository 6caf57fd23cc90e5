package app.orders

/** An account's state as the last issue load reported it. */
open class IssueLoadedEvent
