/*
 * Shares its flag with the prompt's other listeners, so only the first click acts. That click
 * dismisses the prompt, reports false through the order helper, then opens sign-in with a callback
 * that carries the reply's issue id.
 */
package app.orders;

import android.content.DialogInterface;

import com.evsanor.pressreader.android.core.GetIssuesResponse;

/**
 * Sign-up button of the sign-in prompt. The first click ends the order with a false result and
 * opens sign-in (where an account is made); the order resumes in AuthCallback when it ends.
 */
public final class SignUpClickListener implements DialogInterface.OnClickListener {
    public final OrderHelper orderHelper;
    public final BooleanFlag resultFlag;
    public final GetIssuesResponse response;

    public SignUpClickListener(OrderHelper orderHelper, BooleanFlag resultFlag, GetIssuesResponse response) {
        this.orderHelper = orderHelper;
        this.resultFlag = resultFlag;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag must hold a Boolean; a null value throws when it is unboxed.
        if (!(Boolean) resultFlag.value) {
            resultFlag.value = Boolean.TRUE;
            dialog.dismiss();
            orderHelper.notifyCallback(false);
            orderHelper.navigator.showSignIn(orderHelper.activity, new AuthCallback(orderHelper, response.getIssueId()));
        }
    }
}
