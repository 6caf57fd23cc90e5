package app.home.order.model

import io.reactivex.functions.Function
import org.json.JSONObject

/** Takes the client config into the order screen's state: whether the account may subscribe to titles. */
class ConfigResultMapper(private val viewModel: OrderViewModel) : Function<JSONObject, JSONObject> {
    override fun apply(config: JSONObject): JSONObject {
        viewModel.subscribeAllowed = config.optBoolean("titleSubscriptions")
        viewModel.updateState()
        return config
    }
}
