/*
 * Builds a vertical list of tappable language names from the translation_languages resource array.
 * A tap closes the dialog and posts a FlowEvents.Refresh with that language, which each list's
 * FlowEventObserver turns into onTranslationSelected.
 */
package reader.app.core.common.ui.flow.dialogs;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.events.RxBus;
import com.evsanor.theheraldeedition.android.R;

import java.util.Locale;

import reader.app.core.common.data.translation.model.TranslationSelection;
import reader.app.core.common.ui.flow.list.FlowEvents;
import reader.app.core.common.widget.PopupDialog;

/** The languages to translate the list into; a choice goes to the list on the bus. */
public class TranslationDialog extends PopupDialog {
    public TranslationDialog(Context context) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent units are converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (String iso : context.getResources().getStringArray(R.array.translation_languages)) {
            TextView item = new TextView(context);
            // Each name is shown in the device's language: a code "fr" reads "French" on an
            // English device.
            item.setText(new Locale(iso).getDisplayLanguage(Locale.getDefault()));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                dismiss();
                // Each row captures its own iso, so every row posts the code it shows.
                RxBus.post(new FlowEvents.Refresh(new TranslationSelection(iso)));
            });
            list.addView(item);
        }
        setTitle(R.string.translate_into);
        setContentView(list);
    }
}
