/*
 * Handles the outcome of an Authorizer sign-in for one issue of an order. On error it shows an
 * alert with the given text, or a generic authorization message when the text is empty, and shows
 * nothing if the activity is finishing. On success the issue store is updated for the current
 * account, the order's service switches to that account and the external account is dropped, and
 * then the issue is reloaded. On cancel only the external account is dropped before the reload.
 */
package app.orders;

import android.app.Activity;
import android.text.TextUtils;

import com.evsanor.theheraldeedition.android.R;

import app.auth.Authorizer;
import com.evsanor.pressreader.android.di.ServiceLocator;

public class AuthCallback implements Authorizer.Listener {
    public final OrderHelper helper;
    public final String issueId;

    public AuthCallback(OrderHelper helper, String issueId) {
        this.helper = helper;
        this.issueId = issueId;
    }

    @Override
    public void onError(String error) {
        if (!helper.activity.isFinishing()) {
            Activity activity = helper.activity;
            helper.alertFactory.createAlert(activity,
                    activity.getString(R.string.error_dialog_title),
                    TextUtils.isEmpty(error) 
                        ? helper.activity.getString(R.string.error_user_authorization)
                        : error
            ).show();
        }
    }

    @Override
    public void onAuthorized(String s, boolean wayfirstSignup) {
        helper.issueStore.update(issueId, ServiceLocator.instance.getAccountManager().getAccount());
        // The reload asks as the account that signed in.
        helper.state.service = ServiceLocator.instance.getAccountManager().getAccount();
        helper.state.externalAccount = null;
        helper.reloadIssue();
    }

    @Override
    public void onCancelled(boolean result) {
        helper.state.externalAccount = null;
        helper.reloadIssue();
    }
}
