package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.evsanor.theheraldeedition.android.R;

/** How the reader reaches other screens: the radio, web addresses, pushed screens' transitions. */
public class NavigationController {
    /** The radio's arguments for an issue. */
    public Bundle buildRadioArgs(String title, String cid, String date, String serviceName, boolean fromIssue) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("cid", cid);
        args.putString("issue_date", date);
        args.putString("service_name", serviceName);
        args.putBoolean("from_issue", fromIssue);
        return args;
    }

    /** The radio plays an issue's articles; this build's issues have none to play. */
    public void showRadio(Router router, Bundle args, int requestCode) {
        Toast.makeText(router.getActivity(), R.string.radio_not_available, Toast.LENGTH_SHORT).show();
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
