package app.payment

import android.os.Bundle
import com.bluelinelabs.conductor.Controller

/** The base of the app's screens: a Conductor controller. */
abstract class BaseFragment @JvmOverloads constructor(args: Bundle? = null) : Controller(args)
