/*
 * Returns each rich media link unchanged; the content id and the issue date are not used.
 */
package app.sharing;

import java.util.Date;

public final class RichMediaLinkResolver implements RichMediaLinkExtender {
    @Override
    public String extendRichMediaLink(String url, String cid, Date issueDate) {
        return url;
    }
}
