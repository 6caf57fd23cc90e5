/*
 * Plain Dialog base for list popups such as TranslationDialog; it adds nothing to Dialog.
 */
package reader.app.core.common.widget;

import android.app.Dialog;
import android.content.Context;

/** A dialog over a list. */
public class PopupDialog extends Dialog {
    public PopupDialog(Context context) {
        super(context);
    }
}
