/*
 * A single-line search field. Submitting from the keyboard shows the results frame and the tint,
 * then passes the query to the listener held by the Controller. The screen takes the results view
 * and the tint through their getters and adds them to its own layout. Tapping the tint or calling
 * hide closes both and drops focus, and onResume hides the results again when the query is blank.
 */
package com.evsanor.pressreader.android.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.reading.SmartFlowView;

/**
 * A search field; its results view, which the screen places, shows under it while a search is
 * open. A submitted query goes to the controller's listener.
 */
public class SearchView extends LinearLayout {
    private final EditText text;
    private final FrameLayout results;
    private final Controller controller = new Controller();
    private SmartFlowView smartFlowView;
    private View tint;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new EditText(context);
        text.setSingleLine();
        text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        results = new FrameLayout(context);
        // Params are set here so that setDropDownWidth has an object to change.
        results.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        results.setVisibility(View.GONE);
        // Any editor action submits, not only the search key. Returning true consumes it.
        text.setOnEditorActionListener((v, actionId, event) -> {
            results.setVisibility(View.VISIBLE);
            getTintView().setVisibility(View.VISIBLE);
            // With no listener the results still open; the query is just not sent.
            if (controller.listener != null) {
                controller.listener.onQuerySubmitted(getQuery());
            }
            return true;
        });
    }

    public void setListener(Listener listener) {
        controller.listener = listener;
    }

    public Controller getController() {
        return controller;
    }

    public View getResultsView() {
        return results;
    }

    public void setDropDownWidth(int width) {
        // Only edits the params, so the new width shows at the next layout pass.
        results.getLayoutParams().width = width;
    }

    public void setHint(String hint) {
        text.setHint(hint);
    }

    public TextView getTextView() {
        return text;
    }

    public String getQuery() {
        return text.getText().toString();
    }

    public void setSmartFlowView(SmartFlowView smartFlowView) {
        this.smartFlowView = smartFlowView;
    }

    public boolean isShowing() {
        return results.getVisibility() == View.VISIBLE;
    }

    /** The shade over the screen while results show; the screen places it. */
    public View getTintView() {
        // Built on first use and then kept, so the submit handler, hide and the screen all share
        // one tint view.
        if (tint == null) {
            tint = new View(getContext());
            tint.setBackgroundColor(0x66000000);
            tint.setVisibility(View.GONE);
            tint.setOnClickListener(v -> hide());
        }
        return tint;
    }

    /** Iconified, the field hides until a query is typed. */
    public void setIconifiedByDefault(boolean iconified) {
        // The field is hidden only when the query is empty at the time of this call.
        text.setVisibility(iconified && getQuery().isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        results.setVisibility(View.GONE);
        getTintView().setVisibility(View.GONE);
        text.clearFocus();
    }

    public void onResume() {
        // Only ever hides: a non-blank query leaves the results as they were, and the tint is not
        // touched.
        results.setVisibility(getQuery().trim().isEmpty() ? View.GONE : results.getVisibility());
    }

    /** Where a submitted query goes. */
    public static class Controller {
        /**
         * Written by setListener and read by the submit handler when a query is sent.
         */
        public Listener listener;
    }

    public interface Listener {
        default void onQuerySubmitted(String query) {
        }
    }
}
