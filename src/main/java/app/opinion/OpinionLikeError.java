/*
 * Error path of a follow toggle. It logs the failure and clears the busy state that
 * OpinionLikeListener set, so the row can be recycled and the button works again. The bound
 * opinion is left unchanged.
 */
package app.opinion;

import io.reactivex.functions.Consumer;

public class OpinionLikeError implements Consumer<Throwable> {
    public final OpinionLikeListener likeListener;

    public OpinionLikeError(final OpinionLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        likeListener.holder.itemView.setHasTransientState(false);
        likeListener.holder.agreeButton.setLoading(false);
    }
}
