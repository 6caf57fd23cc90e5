/*
 * Wires the clicks of one list row. Tapping the row reports its opinion to an optional listener,
 * and tapping the agree button starts a follow toggle through OpinionLikeListener.
 */
package app.opinion;

import android.view.View;

import java.util.HashSet;

public class OpinionBinder {
    public final HashSet<Long> opinionIds = new HashSet<>();

    /**
     * The row listener reads holder.opinion when the click happens, not when bind runs, so it
     * reports whichever opinion was bound last. A null listener makes row taps do nothing.
     */
    public static void bind(final OpinionViewHolder holder, final OpinionListener opinionListener) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (opinionListener != null) {
                    opinionListener.onSelected(holder.opinion);
                }
            }
        });

        holder.agreeButton.setOnClickListener(new OpinionLikeListener(holder, opinionListener));


    }

    public interface OpinionListener {
        void onSelected(final Opinion opinion);

        /**
         * Called by OpinionLikeSuccess after a toggle succeeds while the row still shows that
         * opinion.
         */
        void onRefresh();
    }

    public static class OpinionHolder {
        public final Opinion opinion;

        public OpinionHolder(final Opinion opinion) {
            this.opinion = opinion;
        }

    }

}
