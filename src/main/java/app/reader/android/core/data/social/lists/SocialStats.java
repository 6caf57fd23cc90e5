/*
 * Pairs a user's opinion list and trend list, each a page that also carries its full count.
 */
package app.reader.android.core.data.social.lists;

/** A user's opinions and the trends that they lead. */
public class SocialStats {
    public final OpinionList opinions;
    public final TrendList trends;

    public SocialStats(OpinionList opinions, TrendList trends) {
        this.opinions = opinions;
        this.trends = trends;
    }
}
