/*
 * Mutable holder that UserRequest fills; cids starts as an empty list, so entries can be appended
 * without a null check.
 */
package app.reader.shared.core.data.users;

import java.util.ArrayList;
import java.util.List;

/** A user of the community as the server gives it: the titles (cids) that the article needs. */
public class UserInfo {
    public String id;
    public List<String> cids = new ArrayList<>();
}
