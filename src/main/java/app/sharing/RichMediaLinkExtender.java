/*
 * A one-method contract that takes a link together with the cid and date of its issue.
 */
package app.sharing;

import java.util.Date;

/** Makes a rich media link of an issue's page into the address that opens it. */
public interface RichMediaLinkExtender {
    String extendRichMediaLink(String url, String cid, Date issueDate);
}
