/*
 * Base for translucent full-screen message panels. Subclasses supply messages through
 * collectMessages and draw them with fillContent. refresh rebuilds the list, then shows or closes
 * the dialog and may schedule a later refresh. A tap on the content or outside the panel closes
 * it, and on dismissal each shown message is stored as a true boolean preference keyed by its own
 * text.
 */
package app.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import app.common.text.util.StringHelper;
import app.news.android.base.ActivityGate;
import app.account.api.AccountApi;
import app.settings.PreferenceStore;
import com.evsanor.pressreader.android.di.ServiceLocator;

/**
 * Base class for dialogs that are supposed to display messages and to be closed by click.
 */
public abstract class PanelDialog {

    public Dialog dialog;
    public View contentView;
    /**
     * Reused by every refresh: it is cleared and refilled each time, and the dismiss listener
     * reads this same list when the dialog closes.
     */
    public final List<String> messages = new ArrayList<>();
    public final Activity activity;

    public PanelDialog(Activity context, View dialogLayout) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        activity = context;
        contentView = dialogLayout;
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOwnerActivity(activity);
        // Clearing FLAG_FULLSCREEN keeps the status bar visible even though the theme is
        // full-screen.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns false while the activity is finishing; an ActivityGate activity decides for itself,
     * and any other activity allows dialogs.
     */
    public boolean canShow() {
        if (activity.isFinishing())
            return false;

        if (activity instanceof ActivityGate)
            return ((ActivityGate) activity).canShowDialogs();
        return true;
    }

    public abstract void collectMessages(List<String> data);

    public abstract void fillContent(View contentView, List<String> data);

    /**
     * After the delay it calls refresh(0). That closes the panel only if collectMessages now
     * yields nothing; if messages remain and the panel is hidden, it shows the panel instead.
     */
    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            refresh(0);
        }
    };

    /**
     * A time of 0 shows the panel at once. A positive time only schedules hideTask, for example
     * refresh(3000) with messages: nothing shows now, and after 3 s refresh(0) shows the panel if
     * messages remain.
     */
    public void refresh(long showTimeMilliSec) {
        // Cancels any pending hideTask, so only the timer from the latest refresh can fire.
        AccountApi.getHandler().removeCallbacks(hideTask);

        if (activity.isFinishing())
            return;
        messages.clear();
        collectMessages(messages);

        // Content is refilled only when there are messages; with none, the old views stay, and the
        // dialog is closed further down.
        if (!messages.isEmpty()) {
            fillContent(contentView, messages);
            contentView.requestLayout();
        }
        // The dismiss listener is removed first, so closing the panel because it cannot show does
        // not record its messages as seen.
        if (!canShow()) {
            dialog.setOnDismissListener(null);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }

        // Records whatever the live messages list holds at dismissal time, so a refresh that runs
        // before dismissal changes which keys are written.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PreferenceStore prefs = ServiceLocator.INSTANCE.getPreferenceStore();
                List<String> shownMessages = messages;
                if (shownMessages != null) {
                    for (String message : shownMessages) {
                        StringHelper.putBoolean(prefs.preferences, message, true);
                    }
                }
            }
        });

        // A negative time neither schedules hideTask nor shows the dialog, because the show below
        // needs exactly 0.
        if (showTimeMilliSec > 0) {
            AccountApi.getHandler().postDelayed(hideTask, showTimeMilliSec);
        }

        if (!messages.isEmpty()) {
            if (!dialog.isShowing() && showTimeMilliSec == 0) {
                dialog.show();
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
