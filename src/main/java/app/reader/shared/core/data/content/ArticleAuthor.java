/*
 * The author's name, user id and avatar, with the article's date formatted on request.
 */
package app.reader.shared.core.data.content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The writer of an article: a profile of the community, with the article's date. */
public class ArticleAuthor {
    public String name;
    public String userId;
    public String avatarUrl;
    public Date date;

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayDate() {
        // Day, short month name and four-digit year, in the device's locale.
        return formatDate("d MMM yyyy", Locale.getDefault());
    }

    public String formatDate(String format, Locale locale) {
        // A missing date gives an empty string; each call makes its own formatter, since
        // SimpleDateFormat is not thread safe.
        return date == null ? "" : new SimpleDateFormat(format, locale).format(date);
    }
}
