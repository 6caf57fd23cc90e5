/*
 * An immutable pair of caller name and version, given to the article loader.
 */
package app.reader.shared.core.data.articles.loader.request;

/** Who asks for articles: the part of the app and its version. */
public class ClientInfo {
    public final String name;
    public final int version;

    public ClientInfo(String name, int version) {
        this.name = name;
        this.version = version;
    }
}
