/*
 * Shows a comparison dialog of the plans passed in the "subscriptions" argument, with one inflated
 * row per plan showing its title and price. A row's description is filled and shown only for plans
 * with a trial period, using the trial text that the plan formats. Tapping a row ends the screen
 * with RESULT_OK and that plan as the "selected_subscription" extra. The close button ends the
 * screen without a result.
 */
package app.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evsanor.pressreader.android.registration.Subscription
import com.evsanor.theheraldeedition.android.R

/** The plans to compare ("subscriptions"): a tap picks one, which returns as "selected_subscription". */
class SubscriptionsController(args: Bundle?) : BaseFragment(args) {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.payment_subscriptions, container, false)
        view.findViewById<TextView>(R.id.dialog_title).setText(R.string.product_compare)
        view.findViewById<View>(R.id.dialog_close).setOnClickListener { finish() }
        val list = view.findViewById<LinearLayout>(R.id.products_view)
        // A missing list argument gives an empty list, so the dialog shows only its title and
        // close button.
        for (plan in args.getParcelableArrayList<Subscription>("subscriptions").orEmpty()) {
            val row = inflater.inflate(R.layout.payment_product_info, list, false)
            row.findViewById<TextView>(R.id.product_title).text = plan.title
            row.findViewById<TextView>(R.id.product_price).text = plan.price
            row.findViewById<View>(R.id.product_price).visibility = View.VISIBLE
            if (plan.trialPeriod != null) {
                row.findViewById<TextView>(R.id.product_description).text = plan.formatTrialText(getString(R.string.pressreader_7day_trial_2018_list_description))
                row.findViewById<View>(R.id.product_description).visibility = View.VISIBLE
            }
            row.setOnClickListener { finish(Activity.RESULT_OK, Intent().putExtra("selected_subscription", plan)) }
            list.addView(row)
        }
        return view
    }
}
