/*
 * Handles a tap on the agree button by asking AccountApi to flip the following flag of the row's
 * opinion. The result is observed on the main thread and routed to OpinionLikeSuccess or
 * OpinionLikeError.
 */
package app.opinion;

import android.view.View;

import app.account.api.AccountApi;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class OpinionLikeListener implements View.OnClickListener {
    public final OpinionViewHolder holder;
    public final OpinionBinder.OpinionListener listener;

    public OpinionLikeListener(final OpinionViewHolder holder, final OpinionBinder.OpinionListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Transient state stops RecyclerView from recycling the row while the request runs. Both
        // result consumers clear this flag and the loading state.
        holder.agreeButton.setLoading(true);
        holder.itemView.setHasTransientState(true);

        // The requested state is the negation of the bound flag. For example, an opinion with
        // followedByCurrentUser false sends a request with true.
        AccountApi.setFollowing(holder.opinion, !holder.opinion.followedByCurrentUser)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OpinionLikeSuccess(this), new OpinionLikeError(this));
    }
}
