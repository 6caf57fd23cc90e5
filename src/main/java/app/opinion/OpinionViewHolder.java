/*
 * RecyclerView row for one opinion. The constructor looks up the agree button, title, count and
 * divider views, and bind copies an Opinion into them. The bound opinion is kept in the public
 * opinion field. The click listeners and OpinionLikeSuccess read that field later to decide what
 * to toggle and whether a reply still matches the row.
 */
package app.opinion;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.view.ButtonEx;
import com.evsanor.theheraldeedition.android.R;

import com.evsanor.pressreader.android.di.ServiceLocator;

public class OpinionViewHolder extends RecyclerView.ViewHolder {
    private static final int colorDefault = Color.parseColor("#adadad");

    public Opinion opinion;
    public ButtonEx agreeButton;
    public final TextView titleView;
    public final TextView countView;
    public View dividerView;

    public OpinionViewHolder(View itemView) {
        super(itemView);

        agreeButton = itemView.findViewById(R.id.agree);
        titleView = itemView.findViewById(R.id.title);
        countView = itemView.findViewById(R.id.count);

        dividerView = itemView.findViewById(R.id.divider);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = itemView.getContext().getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
    }

    public void bind(final Opinion opinion) {
        this.opinion = opinion;

        // setText replaces any suffix left by an earlier bind, so the append below never stacks
        // across rebinds.
        titleView.setText(opinion.text);

        int visibleDiff = opinion.visibleFollowerCount;
        // Only a positive visible follower count is appended, in gray. For example, text "Tax
        // cuts" with 3 shows "Tax cuts (+3)", while zero or a negative count adds nothing.
        if (visibleDiff > 0) {
            final SpannableString s = new SpannableString(String.format(" (+%d)", visibleDiff));
            s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.append(s);
        }
        // The label comes from the context held by ServiceLocator. For example, 12 followers shows
        // "12 " followed by the supporters string.
        countView.setText(String.valueOf(opinion.followerCount) + " " + ServiceLocator.instance.context.getString(R.string.supporters));

        boolean followed = opinion.followedByCurrentUser;
        // A followed opinion gets the supporting label and any other gets the support-now label.
        // The followed flag is also passed through as the last argument.
        agreeButton.setState(followed ? R.string.supporting : R.string.support_now, 0, followed);

    }
}
