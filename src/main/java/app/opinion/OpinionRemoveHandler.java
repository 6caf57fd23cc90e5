/*
 * Handler that forwards every message to a wrapped handler and, for message code 100006, then
 * removes the CreateOpinionView from its container. Forwarding calls handleMessage directly, so
 * the wrapped handler runs synchronously on this handler's thread rather than through its own
 * queue.
 */
package app.opinion;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.opinion.CreateOpinionView;

public class OpinionRemoveHandler extends Handler {
    public final CreateOpinionView opinionView;
    public final Handler handler;
    public final ViewGroup container;

    public OpinionRemoveHandler(final CreateOpinionView opinionView,
                                final Handler handler,
                                final ViewGroup container) {
        this.opinionView = opinionView;
        this.handler = handler;
        this.container = container;
    }

    @Override
    public void handleMessage(Message msg) {
        handler.handleMessage(msg);

        // Removal comes after the wrapped handler has seen the message, so the view is still
        // attached while that handler runs.
        if(msg.what == 100006) {
            container.removeView(opinionView);
        }

        super.handleMessage(msg);
    }
}
