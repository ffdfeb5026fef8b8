/*
 * Highlights the amount field's container while the field has focus. Each time the field gains
 * focus, it pushes an enter-amount analytics event with the user id, the current time and the
 * screen name.
 */
package `in`.ludo.supreme

import android.view.View
import `in`.ludo.supreme.utils.PreferenceManagerApp
import unnamed.AnalyticsManager
import unnamed.ActivityDepositBinding
import unnamed.TimeUtils

internal class AmountFocusListener(
    private val views: ActivityDepositBinding,
    private val activity: DepositActivity
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        views.layoutAmountField.isSelected = hasFocus
        if (hasFocus) {
            // This runs on every focus gain, so tapping in and out of the field several times logs
            // one event per entry.
            val params: MutableMap<String, Any> = mutableMapOf(
                "uid" to PreferenceManagerApp.get_id(),
                "packageName" to "in.crush.chocogold",
                "date" to TimeUtils.getCurrentTimeMillis(),
                "screenName" to "add_money"
            )
            AnalyticsManager.getInstance().getCleverTapInstance(activity)
                .pushEvent("EVENT_ENTER_AMOUNT", params)
        }
    }
}
