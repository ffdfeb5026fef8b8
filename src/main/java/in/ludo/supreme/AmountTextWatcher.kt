/*
 * Mirrors the deposit amount field into DepositActivity. Any edit drops an applied coupon, and
 * after each change the text is parsed into the activity's amount and a suggestion tip is shown
 * for it. Empty text, or a number that does not fit an Int, sets the amount to 0 and hides a
 * visible tip.
 */
package `in`.ludo.supreme

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import unnamed.ActivityDepositBinding
import unnamed.ErrorReporter

internal class AmountTextWatcher(
    private val views: ActivityDepositBinding,
    private val activity: DepositActivity
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (activity.getAppliedCoupon() != null) {
            activity.callResetCoupon()
        }
    }

    override fun afterTextChanged(s: Editable?) {
        if (!TextUtils.isEmpty(s.toString())) {
            try {
                // toInt throws for values beyond Int range, e.g. "3000000000" exceeds 2147483647,
                // and the catch below turns that into amount 0.
                activity.setAmount(s.toString().toInt())
            } catch (e: NumberFormatException) {
                ErrorReporter.log("too large value :${e.message}")
                activity.setAmount(0)
                if (views.llTip.visibility == View.VISIBLE) {
                    views.llTip.visibility = View.INVISIBLE
                }
                return
            }
            // Reads the amount back from the activity, so the suggestion uses the value just
            // stored.
            val suggestion = activity.callGetSuggestionForAmount(activity.getAmount())
            activity.showAmountTip(false, suggestion ?: "")
        } else {
            activity.setAmount(0)
            if (views.llTip.visibility == View.VISIBLE) {
                views.llTip.visibility = View.INVISIBLE
            }
        }
    }
}
