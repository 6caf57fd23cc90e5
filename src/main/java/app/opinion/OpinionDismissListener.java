/*
 * On click, detaches the given CreateOpinionView from its container and then sends message code
 * 100007 to the handler. Any further reaction is left to whatever handles that code.
 */
package app.opinion;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.opinion.CreateOpinionView;

public class OpinionDismissListener implements View.OnClickListener {
    public final CreateOpinionView opinionView;
    public final ViewGroup container;
    public final Handler handler;

    public OpinionDismissListener(final CreateOpinionView opinionView, final ViewGroup container, final Handler handler) {
        this.opinionView = opinionView;
        this.container = container;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        container.removeView(opinionView);
        handler.sendEmptyMessage(100007);
    }
}
