/*
 * An enum of the two ways sharing can go, with no data attached.
 */
package app.reader.shared.core.sharing;

/** How an article is shared: its text copied, or sent by e-mail. */
public enum ShareType {
    Copy, Email
}
