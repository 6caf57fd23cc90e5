/*
 * Turns a tap on the add-opinion control into an AddOpinion navigation request, handing it to the
 * list view this listener was built with.
 */
package reader.app.core.common.ui.flow.actions;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

import reader.app.core.common.data.events.NavigationEvent;

/** Add opinion: asks the screen for the opinion editor. */
public class AddOpinionClickListener implements View.OnClickListener {
    private final FlowBlockListView view;

    public AddOpinionClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is not passed on; only the request type is.
        view.postNavigationEvent(NavigationEvent.Type.AddOpinion);
    }
}
