package app.account.social

import app.payment.BaseFragment

/** The screen of an account's linked social accounts; the More menu marks its account row while it shows. */
abstract class AccountSocialFragment : BaseFragment()
