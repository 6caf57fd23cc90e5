/*
 * On click, opens the AddOpinionView with an empty string. The constructor stores only the
 * AddOpinionView argument.
 */
package app.opinion;

import android.view.View;

import com.evsanor.pressreader.android.opinion.CreateOpinionView;
import com.evsanor.pressreader.android.reading.nativeflow.comments.AddOpinionView;

public class OpinionPostListener implements View.OnClickListener {
    public final AddOpinionView addView;

    public OpinionPostListener(final CreateOpinionView opinionView, final AddOpinionView addView) {
        this.addView = addView;
    }

    @Override
    public void onClick(View v) {
        addView.open("");
    }
}
