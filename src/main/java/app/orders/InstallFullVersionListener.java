/*
 * Dialog button handler that opens the full-version install link read from a string resource.
 */
package app.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evsanor.theheraldeedition.android.R;

import app.ContextHelper;

public final class InstallFullVersionListener implements DialogInterface.OnClickListener {
    public final OrderHelper presenter;

    public InstallFullVersionListener(OrderHelper orderHelper) {
        this.presenter = orderHelper;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        OrderHelper orderHelper = this.presenter;
        // Once the activity is finishing, nothing happens, and the dialog is not even dismissed.
        if (!orderHelper.activity.isFinishing()) {
            dialogInterface.dismiss();
            ContextHelper contextHelper = orderHelper.navigator;
            Activity activity = orderHelper.activity;
            try {
                Intent data = new Intent("android.intent.action.VIEW").setData(Uri.parse(contextHelper.context.getString(R.string.install_fullversion_link)));
                // If some activity resolves the VIEW intent, it is started directly; otherwise a
                // chooser titled with the install_fullversion string is shown.
                if (data.resolveActivity(contextHelper.context.getPackageManager()) != null) {
                    activity.startActivity(data);
                } else {
                    activity.startActivity(Intent.createChooser(data, contextHelper.context.getString(R.string.install_fullversion)));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
