/*
 * Decides what follows an emitted order state. It first checks whether the current issue is
 * already accessible, using the stored issue record for the helper's service and cid. Then, from
 * the account status, it either reloads the issue or shows one of several dialogs. A dialog is
 * built only while the activity is not finishing. Each call creates one flag object and hands it
 * to the listeners of whichever dialog it builds.
 */
package app.orders;

import android.text.TextUtils;
import androidx.appcompat.app.AlertDialog;

import app.reader.android.core.content.hotzone.status.HotzoneStatus;
import app.reader.android.core.content.issues.IssueRecord;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.theheraldeedition.android.R;

public final class OrderStateConsumer implements io.reactivex.functions.Consumer<OrderHelper.OrderState> {
    public final OrderHelper helper;

    public OrderStateConsumer(OrderHelper orderHelper) {
        this.helper = orderHelper;
    }

    @Override
    public final void accept(OrderHelper.OrderState orderState) {
        OrderHelper orderHelper = this.helper;
        // The account status, the service and the cid all come from the helper's own state, not
        // from the accepted argument.
        AccountStatus accountStatus = orderHelper.state.issueInfo;
        HotzoneStatus hotzoneStatus = orderHelper.issueRepository.lastStatus;
        IssueRecord issueRecord = null;
        OrderHelper.OrderState currentState = orderHelper.state;
        boolean hasAccess = true;
        if (!(currentState == null || currentState.service == null)) {
            Service service = currentState.service;
            issueRecord = orderHelper.databaseHelper.findIssue(service, currentState.cid);
        }
        // Access is true only when a record was found and that record grants access. A missing
        // state, service or record each give false.
        hasAccess = (issueRecord == null || !issueRecord.hasAccess) ? false : hasAccess;
        final BooleanFlag booleanFlag = new BooleanFlag<>(Boolean.FALSE);
        // When either the account status or the service is missing, the last branch shows an error
        // dialog about contacting the server, with retry and cancel buttons.
        if (accountStatus != null && this.helper.state.service != null) {
            // Without access, the next condition is false only for one case: a trial account with
            // credits left, no active subscription, an inactive hotzone and the trial alert turned
            // on. That case falls through to the trial dialog. Example: a trial with 3 credits and
            // every other check off goes to the trial dialog, while a trial with 0 credits enters
            // the condition.
            if (hasAccess) {
                this.helper.reloadIssue();
            } else if (accountStatus.credits <= 0 || !accountStatus.trial || accountStatus.hasActiveSubscription() || hotzoneStatus.isActive() || !this.helper.purchaseSettings.showTrialAlert) {
                // Expired, trial and device accounts just reload. A trial account that reached
                // this point, such as one with 0 credits, therefore reloads instead of seeing a
                // dialog.
                if (accountStatus.isExpired() || accountStatus.trial || this.helper.state.service.isDeviceAccount()) {
                    this.helper.reloadIssue();
                } else if (!this.helper.activity.isFinishing()) {
                    // A message supplied with the account status takes precedence over the generic
                    // inactive-subscription text.
                    if (!TextUtils.isEmpty(accountStatus.message)) {
                        this.helper.showDialog(accountStatus.message);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.helper.activity);
                        builder.setTitle(this.helper.activity.getString(R.string.account_status));
                        builder.setMessage(this.helper.activity.getString(R.string.dlg_inactive_subscription));
                        builder.setPositiveButton(this.helper.activity.getString(R.string.btn_ok), new RetryIfActiveListener(this.helper, booleanFlag));
                        builder.show();
                    }
                }
            } else {
                // The message layout is the plan label, two tabs and the trial label, then a blank
                // line, then the credits label, two tabs and the formatted credit count.
                StringBuilder sb = new StringBuilder();
                sb.append(orderHelper.activity.getString(R.string.subscription_plan));
                sb.append("\t\t");
                sb.append(orderHelper.activity.getString(R.string.trial_subscription));
                sb.append("\n\n");
                sb.append(orderHelper.activity.getString(R.string.remaining_credits));
                sb.append("\t\t");
                sb.append(orderHelper.activity.getString(R.string.remaining_credits_format, Integer.valueOf(accountStatus.credits)));
                String message = sb.toString();
                if (!orderHelper.activity.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(orderHelper.activity);
                    builder.setTitle(orderHelper.activity.getString(R.string.account_status));
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(orderHelper.activity.getString(R.string.btn_confirm), new RefreshClickListener(orderHelper, booleanFlag));
                    builder.setNegativeButton(orderHelper.activity.getString(R.string.btn_cancel), new RetryClickListener(orderHelper, booleanFlag));
                    builder.show();
                }
            }
        } else if (!this.helper.activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.helper.activity);
            builder.setTitle(R.string.error_dialog_title);
            builder.setMessage(R.string.error_contacting_server);
            builder.setPositiveButton(R.string.btn_retry, new RetryOrderClickListener(orderHelper, booleanFlag));
            builder.setNegativeButton(R.string.btn_cancel, new ReloadDialogListener(orderHelper, booleanFlag));
            builder.show();
        }
    }
}
