/*
 * Shows a pay screen for one product and buys it with the account's billing. The product is taken
 * from the args in a fixed order: plan, then bundle, then issue. That same order picks the title,
 * the price and the purchase path. Each path ends in paid(), which posts a PaymentEvent on RxBus
 * and finishes with RESULT_OK, or in failed(), which enables the pay button again and may show an
 * error. Network work runs on the io scheduler and results come back on the main thread, held in
 * the view's subscription so they are disposed with the view.
 */
package app.payment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.news.android.core.features.events.PaymentEvent
import app.orders.OrderHelper
import app.orders.PurchaseBundleTask
import app.orders.PurchasePresenter
import app.orders.model.purchase.PurchaseStatus
import com.evsanor.pressreader.android.core.GetIssuesResponse
import com.evsanor.pressreader.android.core.Service
import com.evsanor.pressreader.android.core.purchase.BundleProduct
import com.evsanor.pressreader.android.di.ServiceLocator
import com.evsanor.pressreader.android.events.RxBus
import com.evsanor.pressreader.android.registration.BillingInfoUiData
import com.evsanor.pressreader.android.registration.Subscription
import com.evsanor.theheraldeedition.android.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pays with the account's billing (its balance at the news server) for a plan
 * ("selected_subscription", as a "trial" or not), a bundle ("selected_bundle_product") or else the
 * issue of "get_issues_response". A payment that goes through finishes with RESULT_OK.
 */
class BillingController(args: Bundle?) : BaseFragment(args) {
    /**
     * Each of these properties reads the args again on every access.
     */
    private val plan: Subscription? get() = args.getParcelable("selected_subscription")
    private val bundle: BundleProduct? get() = args.getParcelable("selected_bundle_product")
    private val issue: GetIssuesResponse? get() = args.getParcelable("get_issues_response")
    /**
     * An explicit "service" argument wins over the issue's own service; the result is null when
     * both are missing.
     */
    private val service: Service? get() = args.getParcelable("service") ?: issue?.service

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.payment_billing, container, false)
        view.findViewById<TextView>(R.id.dialog_title).setText(R.string.billing_title)
        view.findViewById<View>(R.id.dialog_close).setOnClickListener { finish() }
        // The trial flag counts only with a plan, so a bundle or an issue is never a trial.
        val trial = plan != null && args.getBoolean("trial")
        view.findViewById<TextView>(R.id.product_title).text = plan?.title ?: bundle?.title ?: issue?.title
        view.findViewById<TextView>(R.id.product_price).text =
            if (trial) plan!!.formatTrialText(getString(R.string.pressreader_7day_trial_2018_list_description)) else plan?.price ?: bundle?.price ?: issue?.price
        view.findViewById<TextView>(R.id.product_description).text = args.getParcelable<BillingInfoUiData>("billing_info")?.description
        // Disabling the button on tap stops a second tap from starting a second payment; failed()
        // enables it again.
        view.findViewById<View>(R.id.billing_pay).setOnClickListener { it.isEnabled = false; pay(trial) }
        return view
    }

    private fun pay(trial: Boolean) {
        // Reads the args once, so every branch tests and uses the same values and the local vals
        // smart-cast.
        val plan = plan
        val bundle = bundle
        val issue = issue
        if (plan != null) {
            subscription.add(Single.fromCallable {
                // The post blocks. fromCallable runs it on the io thread, and any exception it
                // throws goes to the error branch.
                ServiceLocator.instance.networkClient.post("subscription/purchase", service, "", "text/plain", "plan" to plan.id, "trial" to trial)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ paid() }, { failed(R.string.error_cannot_process_purchase) }))
        } else if (bundle != null) {
            val presenter = PurchasePresenter(service, this, subscription)
            // The bundle purchase is a blocking call whose result is cast to PurchaseStatus. A
            // status starting with "OK" counts as paid, and anything else, or an exception, is a
            // bundle failure.
            subscription.add(Single.fromCallable { PurchaseBundleTask<Any>(presenter, bundle.id, issue?.values?.get("cid"), issue?.issueDate).call() as PurchaseStatus }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (it.status.startsWith("OK")) paid() else bundleFailed(presenter, it) }, { bundleFailed(presenter, null) }))
        } else if (issue != null) {
            // The order's own purchase: get-issues with the purchase confirmed; it tells its errors itself.
            val helper = ServiceLocator.instance.createOrderHelper(activity!!).setIssue(issue.issueId, service)
            // The helper reports its own errors, so a failure passes 0 and failed() only enables
            // the button again.
            helper.callback = OrderHelper.ResultCallback { if (it) paid() else failed(0) }
            helper.processPurchase()
        }
    }

    private fun paid() {
        // Observers of PaymentEvent, such as the payment options' loading-dialog consumer, learn
        // of the payment before this screen finishes.
        RxBus.post(PaymentEvent(service))
        finish(Activity.RESULT_OK, null)
    }

    private fun failed(message: Int) {
        view?.findViewById<View>(R.id.billing_pay)?.isEnabled = true
        // A message of 0 means no alert is shown.
        if (message != 0) showErrorAlertDialog(message)
    }

    private fun bundleFailed(presenter: PurchasePresenter, status: PurchaseStatus?) {
        // Enables the pay button, then the presenter shows the bundle error. The status is null
        // when the call itself threw.
        failed(0)
        PurchasePresenter.showPurchaseError(presenter, status)
    }
}
