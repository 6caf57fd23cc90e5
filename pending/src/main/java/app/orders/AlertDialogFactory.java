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

import androidx.appcompat.app.AlertController;

import com.evsanor.theheraldeedition.android.R;

import app.common.text.util.StringHelper;
import app.news.android.base.ContextHelper;
import app.news.android.base.services.ServiceLocator;

public class AlertDialogFactory {
    /**
     * Returns a dialog that is not yet shown. If the context's activity is finishing, the call is
     * logged and reported, and a dialog whose show() does nothing is returned. Callers therefore
     * need no null check.
     */
    public j1.b.c.i createAlert(Context context, String title, String message) {
        Activity activity = ContextHelper.findActivity(context);
        // A context with no activity is allowed through.
        if (activity == null || !activity.isFinishing()) {
            j1.b.c.i.a builder = new j1.b.c.i.a(context);
            AlertController.b params = builder.a;
            params.d = title;
            params.f = message;
            builder.f(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            return builder.a();
        }
        StringBuilder report = StringHelper.builder("Trying to show alert withing closed activity. ", title, " ", message, " ");
        report.append(context);
        report.append(" Stack: ");
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] stackTraceElements = null;
        // Capturing the stack is best effort. If it fails, the report goes out without it.
        try {
            stackTraceElements = currentThread.getStackTrace();
        } catch (Throwable unused) {
        }
        String stack = "";
        if (stackTraceElements != null) {
            // Each frame becomes one line holding its class, method and line number.
            for (int i = 0; i < stackTraceElements.length; i++) {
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
        RuntimeException runtimeException = new RuntimeException(report.toString());
        runtimeException.printStackTrace();
        ServiceLocator.INSTANCE.errorReporter.report(runtimeException);
        // show() is overridden as a no-op, so a caller's show on a finishing activity has no
        // effect.
        return new j1.b.c.i(context, 0) {
            public void show() {
            }
        };
    }

    /**
     * Builds the notification but does not post it. Tapping it opens the main screen with the uri
     * as its data.
     */
    public j1.i.c.j buildNotification(Context context, Uri uri, String screen, String title, String text, String channelId) {
        Intent intent = ServiceLocator.INSTANCE.getRouter().createMainIntent();
        intent.setFlags(67108864);
        intent.setData(uri);
        intent.setAction("android.intent.action.VIEW");
        // Only https links to the two listed hosts get the extra session extras.
        if (uri != null && uri.getScheme() != null && uri.getAuthority() != null && uri.getScheme().equals("https") && (uri.getAuthority().equals("newsapp.example") || uri.getAuthority().equals("newsapp-alternate.example"))) {
            intent.putExtra("branch", uri);
            intent.putExtra("branch_force_new_session", true);
        }
        // The request code is the sum of the uri and screen hash codes, so different targets get
        // distinct PendingIntents. With both null the code is 0.
        int i = 0;
        if (screen != null) {
            intent.putExtra("forceOpenViewController", screen);
        }
        if (uri != null) {
            i = 0 + uri.hashCode();
        }
        if (screen != null) {
            i += screen.hashCode();
        }
        PendingIntent activity = PendingIntent.getActivity(context, i, intent, 1073741824);
        j1.i.c.j builder = new j1.i.c.j(context.getApplicationContext(), channelId);
        builder.e(title);
        builder.v.icon = R.drawable.logo_statusbar;
        builder.r = context.getResources().getColor(R.color.pressreader_main_green);
        builder.f(16, true);
        builder.d(text);
        j1.i.c.i style = new j1.i.c.i(builder);
        style.e(text);
        style.b = j1.i.c.j.c(title);
        // The style is attached only once; assigning the same style again is skipped.
        if (builder.k != style) {
            builder.k = style;
            style.d(builder);
        }
        builder.f = activity;
        return builder;
    }

    public void cancelNotification(Context context, int i) {
        ((NotificationManager) context.getSystemService("notification")).cancel(i);
    }

    /**
     * Shows an indeterminate, cancelable progress dialog with an empty title.
     */
    public final ProgressDialog showProgressDialog(Context context, CharSequence charSequence, DialogInterface.OnCancelListener onCancelListener) {
        return buildProgressDialog(context, "", charSequence, true, true, onCancelListener);
    }

    /**
     * Always returns a dialog. If building or showing fails, an unshown plain dialog is returned
     * instead. In both cases dismiss() swallows errors, so a late dismiss never crashes the
     * caller.
     */
    public ProgressDialog buildProgressDialog(Context context, CharSequence charSequence, CharSequence charSequence2, boolean z, boolean z2, DialogInterface.OnCancelListener onCancelListener) {
        try {
            ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.Theme_Pressreader_Info_Dialog_Alert)) {
                public void dismiss() {
                    try {
                        super.dismiss();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            };
            dialog.setTitle(charSequence);
            dialog.setMessage(charSequence2);
            dialog.setIndeterminate(z);
            dialog.setCancelable(z2);
            dialog.setOnCancelListener(onCancelListener);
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
