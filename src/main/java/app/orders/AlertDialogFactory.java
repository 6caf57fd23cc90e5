/*
 * Builds the app's alerts, notifications and progress dialogs. createAlert returns an OK-only
 * alert; when the context's activity is already finishing, it reports the attempt with a stack
 * dump and returns an alert whose show does nothing. buildNotification puts a link Uri and an
 * optional screen name into a one-shot PendingIntent for the main activity and attaches it to a
 * notification builder. buildProgressDialog creates and shows a themed progress dialog whose
 * dismiss swallows errors; if creation fails, it returns an unconfigured fallback instead.
 */
package app.orders;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.evsanor.theheraldeedition.android.R;

import app.common.text.util.StringHelper;
import app.ContextHelper;
import com.evsanor.pressreader.android.di.ServiceLocator;

public class AlertDialogFactory {
    public AlertDialog createAlert(Context context, String title, String message) {
        Activity activity = ContextHelper.findActivity(context);
        // A null activity, meaning a context not tied to any activity, still gets a real dialog;
        // only a finishing activity takes the reporting path below.
        if (activity == null || !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            return builder.create();
        }
        // Reporting path: the text gathers the title, the message, the context and a stack dump,
        // but the caller still receives a dialog and cannot tell that nothing will appear.
        StringBuilder report = StringHelper.builder("Trying to show alert withing closed activity. ", title, " ", message, " ");
        report.append(context);
        report.append(" Stack: ");
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] stackTraceElements = null;
        // If getStackTrace fails, the error is ignored and the report is sent with an empty stack
        // section.
        try {
            stackTraceElements = currentThread.getStackTrace();
        } catch (Throwable unused) {
        }
        String stack = "";
        if (stackTraceElements != null) {
            for (int i = 0; i < stackTraceElements.length; i++) {
                // Each pass rebuilds the text from what came before and appends one frame, for
                // example "a.B Method c Line=12 \n".
                StringBuilder line = StringHelper.builderOf(stack);
                line.append(stackTraceElements[i].getClassName());
                line.append(" Method ");
                line.append(stackTraceElements[i].getMethodName());
                line.append(" Line=");
                line.append(stackTraceElements[i].getLineNumber());
                line.append(" \n");
                stack = line.toString();
            }
        }
        report.append(stack);
        // The exception is never thrown; it only carries the report to printStackTrace and to the
        // error reporter.
        RuntimeException runtimeException = new RuntimeException(report.toString());
        runtimeException.printStackTrace();
        ServiceLocator.INSTANCE.errorReporter.report(runtimeException);
        // The empty show override lets callers call show as usual without touching the finishing
        // activity's window.
        return new AlertDialog(context, 0) {
            public void show() {
            }
        };
    }

    public NotificationCompat.Builder buildNotification(Context context, Uri uri, String screen, String title, String text, String channelId) {
        Intent intent = ServiceLocator.INSTANCE.getRouter().createMainIntent();
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing main activity instead of
        // stacking a new one on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        // Only https links whose authority is one of the two listed hosts also go under "branch"
        // with a force-new-session flag; any other Uri is passed only as intent data.
        if (uri != null && uri.getScheme() != null && uri.getAuthority() != null && uri.getScheme().equals("https") && (uri.getAuthority().equals("newsapp.example") || uri.getAuthority().equals("newsapp-alternate.example"))) {
            intent.putExtra("branch", uri);
            intent.putExtra("branch_force_new_session", true);
        }
        // The request code is the sum of the uri and screen hashes, so different targets get
        // different PendingIntents. For example, hashes 100 and 7 give 107; with neither it stays
        // 0, and large sums wrap in int arithmetic.
        int requestCode = 0;
        if (screen != null) {
            intent.putExtra("forceOpenViewController", screen);
        }
        if (uri != null) {
            requestCode = uri.hashCode();
        }
        if (screen != null) {
            requestCode += screen.hashCode();
        }
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.logo_statusbar);
        builder.setColor(context.getResources().getColor(R.color.pressreader_main_green));
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        builder.setContentText(text);
        // BigTextStyle shows the whole text when the notification is expanded; the plain content
        // text may be cut short.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title));
        builder.setContentIntent(contentIntent);
        return builder;
    }

    /**
     * The id must be the one the notification was posted with; an unknown id has no effect.
     */
    public void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Shorthand for an indeterminate, cancelable dialog with an empty title, shown at once.
     */
    public final ProgressDialog showProgressDialog(Context context, CharSequence message, DialogInterface.OnCancelListener onCancelListener) {
        return buildProgressDialog(context, "", message, true, true, onCancelListener);
    }

    public ProgressDialog buildProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        try {
            // The wrapper applies the info-dialog theme. The dismiss override prints errors
            // instead of throwing them, for example when the window is already gone.
            ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_Pressreader_Info_Dialog_Alert)) {
                public void dismiss() {
                    try {
                        super.dismiss();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            };
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setIndeterminate(indeterminate);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            // The dialog is shown here, so callers receive one that is already visible.
            dialog.show();
            return dialog;
        } catch (Throwable th) {
            th.printStackTrace();
            return new ProgressDialog(context) {
                public void dismiss() {
                    try {
                        super.dismiss();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            };
        }
    }
}
