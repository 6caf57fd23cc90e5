package app.issue;

/** A reference to an issue that an order was started from. */
public final class IssueRef {
}
