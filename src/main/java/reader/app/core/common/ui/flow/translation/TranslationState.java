/*
 * Shared by a list and its adapter: FlowAdapter reads translatedLanguageIso at each reload and
 * fills translatedItems or originalItems with the loaded rows.
 */
package reader.app.core.common.ui.flow.translation;

import com.evsanor.pressreader.android.events.RxBus;

import java.util.ArrayList;
import java.util.List;

import reader.app.core.common.ui.flow.items.FlowItem;
import reader.app.core.common.ui.flow.list.FlowEvents;

/** The language that a list is shown in (null: the original) and its rows in each. */
public class TranslationState {
    public String translatedLanguageIso;
    public final List<FlowItem> translatedItems = new ArrayList<>();
    public final List<FlowItem> originalItems = new ArrayList<>();

    /** The lists draw their rows again. */
    public void notifyChanged() {
        // Posts a plain Refresh, so every FlowEventObserver on the bus redraws its list, not only
        // the list that owns this state.
        RxBus.post(new FlowEvents.Refresh(null));
    }
}
