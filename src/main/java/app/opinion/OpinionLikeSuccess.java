/*
 * Success path of a follow toggle. It clears the busy state, then rebinds the row with the
 * returned opinion and asks the listener to refresh, but only if the ids match.
 */
package app.opinion;

import io.reactivex.functions.Consumer;

public class OpinionLikeSuccess implements Consumer<Opinion> {
    public final OpinionLikeListener likeListener;

    public OpinionLikeSuccess(final OpinionLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void accept(Opinion opinion) throws Exception {
        likeListener.holder.itemView.setHasTransientState(false);
        likeListener.holder.agreeButton.setLoading(false);

        // A row rebound to a different opinion while the request ran is left alone. For example, a
        // holder now showing id 7 ignores a reply for id 3.
        if (likeListener.holder.opinion.opinionId == opinion.opinionId) {
            likeListener.holder.bind(opinion);
            likeListener.listener.onRefresh();
        }
    }
}
