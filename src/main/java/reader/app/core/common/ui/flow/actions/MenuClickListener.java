/*
 * Asks the list view to show its translation dialog when tapped; nothing is posted on the bus
 * here.
 */
package reader.app.core.common.ui.flow.actions;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.flows.FlowBlockListView;

/** The list's menu: its languages to translate into. */
public class MenuClickListener implements View.OnClickListener {
    private final FlowBlockListView view;

    public MenuClickListener(FlowBlockListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showTranslationDialog();
    }
}
