/*
 * Handles the font-size menu entry. The menu is closed first, then the action depends on the
 * runtime type of the text view. An HTML web-view root opens its font dialog and a native flow
 * makes its font larger. Any other type, or null, does nothing, since instanceof is false for
 * null.
 */
package com.evsanor.pressreader.android;

import android.view.View;

import com.evsanor.pressreader.android.reading.nativeflow.NativeSmartFlow;
import com.evsanor.pressreader.android.reading.smartflow.ArticleHtmlWebViewRoot;
import com.evsanor.pressreader.android.widget.menu.ActionMenuItem;

/** The menu's font size: the text view's font dialog, or a larger font in the native one. */
public class FontSizeMenuAction implements ActionMenuItem.OnItemClickListener {
    private final NewspaperView view;

    public FontSizeMenuAction(NewspaperView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(View clicked, ActionMenuItem item, int position) {
        view.dismissMenu(view.actionMenu);
        if (view.smartFlowView instanceof ArticleHtmlWebViewRoot) {
            ((ArticleHtmlWebViewRoot) view.smartFlowView).showFontDialog();
        } else if (view.smartFlowView instanceof NativeSmartFlow) {
            ((NativeSmartFlow) view.smartFlowView).increaseFontSize();
        }
    }
}
