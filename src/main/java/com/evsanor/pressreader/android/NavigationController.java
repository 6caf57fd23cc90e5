package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.evsanor.pressreader.android.di.ServiceLocator;

/** How the reader reaches other screens: the radio, web addresses, pushed screens' transitions. */
public class NavigationController {
    /** The radio's arguments for an issue. */
    public Bundle buildRadioArgs(String title, String cid, String date, String serviceName, boolean fromIssue) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("issue_cid", cid);
        // The radio takes the date as yyyyMMdd; the reader's is yyyy-MM-dd.
        args.putString("issue_date", date.replace("-", ""));
        args.putString("service_name", serviceName);
        args.putBoolean("from_issue", fromIssue);
        return args;
    }

    /** Opens the radio over the reader, through the app's navigator. */
    public void showRadio(Router router, Bundle args, int requestCode) {
        ServiceLocator.instance.getRouter().showRadio(router, args, requestCode);
    }

    /** Opens the address in the browser. */
    public void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ControllerChangeHandler getChangeHandler(boolean push) {
        return push ? new HorizontalChangeHandler() : new FadeChangeHandler();
    }
}
