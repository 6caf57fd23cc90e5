/*
 * Wraps whichever render view the layout puts first and passes the PDF controller on to it, so
 * callers need not know whether one or two pages show.
 */
package com.evsanor.pressreader.android.newspaperview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evsanor.pressreader.android.pdf.controller.PdfDocumentController;

/** Holds a render view (its child, single or double page, as the layout gives it) and its PDF. */
public class NewspaperRenderView extends FrameLayout {
    public NewspaperRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a BaseRenderView as the first child; with no child getChildAt gives null and setting
     * the controller fails.
     */
    public BaseRenderView getCurrent() {
        return (BaseRenderView) getChildAt(0);
    }

    public void setPdfDocumentController(PdfDocumentController controller) {
        getCurrent().setController(controller);
    }
}
