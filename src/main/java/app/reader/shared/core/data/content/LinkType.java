/*
 * The kinds of article link; the mapper matches the server's type string to these names exactly.
 */
package app.reader.shared.core.data.content;

public enum LinkType {
    Continuation, Related, External
}
