/*
 * Wraps the content in a PopupWindow centred over the anchor's window. show schedules it on the
 * main handler, and once shown it schedules its own hide after three seconds. Tapping the content
 * hides it early, and subclasses can stop a late show through shouldShow.
 */
package com.evsanor.pressreader.android.tooltip;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evsanor.pressreader.android.common.util.AndroidUtils;

/** A hint in a popup over the anchor's window; it shows after a delay and hides by itself. */
public class Tooltip {
    public final PopupWindow popup;
    protected final View anchor;
    /**
     * Kept as fields so that the same Runnable instance is posted and later removed. A fresh
     * method reference would not match in removeCallbacks.
     */
    public final Runnable hideRunnable = this::hide;
    private final Runnable showRunnable = this::showNow;

    public Tooltip(View anchor, View content) {
        this.anchor = anchor;
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.setOnClickListener(v -> hide());
    }

    /** Whether the hint is still to be shown. */
    protected boolean shouldShow() {
        return true;
    }

    /** Shows the hint after the delay, in place of a show still waiting. */
    public void show(long delay) {
        AndroidUtils.getMainHandler().removeCallbacks(showRunnable);
        AndroidUtils.getMainHandler().postDelayed(showRunnable, delay);
    }

    private void showNow() {
        // Skips when the popup is already showing, when the anchor has no window token (which
        // showAtLocation needs), or when shouldShow declines at that moment.
        if (!popup.isShowing() && anchor.getWindowToken() != null && shouldShow()) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            AndroidUtils.getMainHandler().postDelayed(hideRunnable, 3000L);
        }
    }

    public void hide() {
        // Cancels the pending auto-hide so that an old timer cannot fire after a manual hide.
        AndroidUtils.getMainHandler().removeCallbacks(hideRunnable);
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
