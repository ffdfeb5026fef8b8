/*
 * Runs the add-money screen: the user enters an amount, may apply a coupon, picks a gateway, pays,
 * and the result is sent back to the server for confirmation. Every server request goes out
 * through EmitManager.emit with an event name. Replies come back as Messages on messageHandler,
 * which onResume registers with SocketConnectionManager, and the handler branches on msg.what. The
 * fields amount, orderId, couponId and cashfreeMode are shared state: the request methods set
 * them, and the later reply handlers and onActivityResult read them. When Juspay is enabled in the
 * app config, payment moves to DepositOptionsActivity; otherwise a PaymentSheet offers Mobikwik,
 * Cashfree card, Cashfree UPI or Paytm.
 */
package `in`.ludo.supreme

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.google.gson.JsonIOException
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

import `in`.juspay.services.HyperServices
import `in`.ludo.supreme.utils.PreferenceManagerApp

import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.CurrencyType

import java.util.Date
import java.util.HashMap
import java.util.Random
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import unnamed.AnalyticsEvents
import unnamed.AnalyticsManager
import unnamed.ApiEndpoints
import unnamed.ApiResponse
import unnamed.ApiUtils
import unnamed.AppConfig
import unnamed.AppLogger
import unnamed.AppSession
import unnamed.CashfreePayload
import unnamed.CashfreeTokenResponse
import androidx.core.content.ContextCompat
import unnamed.ConfigUtils
import unnamed.Coupon
import unnamed.CouponAdapter
import unnamed.CouponApplyResponse
import unnamed.CouponDialog
import unnamed.CouponsState
import unnamed.CustomDialog
import unnamed.EmitManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import androidx.core.view.ViewCompat
import unnamed.LoaderDialog
import unnamed.MKPaymentService
import unnamed.PayloadHelper
import unnamed.PaymentAvailability
import unnamed.PaymentCallback
import unnamed.PaymentConfig
import unnamed.PaymentLauncher
import unnamed.PaymentSheet
import unnamed.PaytmCallback
import unnamed.PaytmOrder
import unnamed.PaytmService
import unnamed.PaytmTokenResponse
import io.branch.referral.util.BranchEvent
import unnamed.SocketConnectionManager
import unnamed.SoundUtils
import com.google.android.material.tabs.TabLayoutMediator
import unnamed.TimeUtils
import unnamed.UserAddress

/**
 * Implements PaymentCallback because startMobikwikPayment passes this activity to
 * MKPaymentService.initiatePayment, which then reports through onAddMoneySuccess and
 * onAddMoneyFailure.
 */
@Instrumented
class DepositActivity : BaseDepositActivity(), PaymentCallback {
    /**
     * True only for the UPI choice (option 3) in the payment sheet. The 2610 token reply passes it
     * to startCashfreePayment, where it selects upiPayment instead of doPayment.
     */
    private var cashfreeMode = false
    /**
     * Built in initMessageHandler during onCreate and handed to SocketConnectionManager on each
     * onResume, so socket replies reach this screen only after the first resume.
     */
    private var messageHandler: Handler? = null
    /**
     * Created in onCreate; showLoader and hideLoader also recreate it lazily if it is null.
     */
    private var loader: LoaderDialog? = null

    /**
     * AppSession singleton, read here only for screenWidth when sizing the coupon pager.
     */
    private var config: AppSession? = null

    // Coupon related variables
    private var couponAdapter: CouponAdapter? = null
    /**
     * Filled by the 2607 reply. It supplies the quick amount options, the coupon list and the
     * suggestion map. While it is null, getSuggestionForAmount returns null.
     */
    private var couponData: CouponsState.UserCoupons? = null

    /**
     * Mirrors appliedCoupon's cid as a string. It is appended to generated order ids and sent to
     * DepositOptionsActivity.
     */
    private var couponId: String? = null
    private var couponCode: String? = null
    /**
     * Coupon returned by the last successful validation. resetCoupon clears it together with
     * couponId and couponCode.
     */
    private var appliedCoupon: Coupon? = null
    /**
     * Set while a VALIDATE_COUPON request is in flight so that repeated taps don't send
     * duplicates. The 2608 reply clears it whether the coupon was accepted or not.
     */
    private var couponValidating = false
    /**
     * Most recently created coupon dialog. Several paths check isShowing on it to decide whether
     * an error goes into the dialog or under the amount field.
     */
    private var couponDialog: CouponDialog? = null

    /**
     * Job of the Juspay prefetch coroutine, cancelled in onDestroy.
     */
    private var coroutineJob: Job? = null

    /**
     * Source of the last apply attempt, "pre-suggested" or "manual". The clear button reports it.
     */
    private var couponSource: String? = null

    /**
     * Assigned in onCreate before setupViews and the message handler run. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var app: PreferenceManagerApp
    /**
     * Taken from the application in onCreate and replaced whenever a 2611 reply arrives. It
     * supplies maxDepositLimit, the UPI provider and the per-gateway allowed payment options.
     */
    private var paymentConfig: PaymentConfig? = null

    /**
     * Created once by showPaymentOptions and reused on later taps.
     */
    private var paymentSheet: PaymentSheet? = null


    /**
     * Set from the launching intent. When true, gateway results are returned with setResult and
     * the screen closes after the user dismisses the result dialog.
     */
    private var openAddMoneyFlow = false
    /**
     * A cancelled payment leaves the screen as it is.
     */
    override fun onPaymentCancelled() {}

    /**
     * Request codes that let onActivityResult tell a Paytm result from a DepositOptionsActivity
     * result.
     */
    companion object {
        const val PAYTM_REQUEST_CODE = 108
        const val OPTIONS_REQUEST_CODE = 109
    }

    /**
     * Whole-rupee amount kept in step with etAmount by the text watcher in setupViews. It is 0
     * whenever the field is empty or not a number.
     */
    private var amount = 0

    /**
     * Currency sent with every token and checksum request.
     */
    private val currency = "INR"

    /**
     * Regenerated by each gateway request method just before it emits. The reply handlers and
     * onActivityResult read this field, so it must not change between a request and its reply.
     */
    private var orderId = ""

    /**
     * Treats the keyboard as open when the content view's height exceeds its visible frame by more
     * than 50dp. For example, a 2000px root with a 1200px visible frame leaves 800px, which is
     * above 50dp (150px at density 3), so the result is true.
     */
    fun isKeyboardVisible(): Boolean {
        val r = Rect()
        val activityRootView: View = this.window.decorView.findViewById(android.R.id.content)
        activityRootView.getWindowVisibleDisplayFrame(r)
        val screenHeight = activityRootView.height
        val keypadHeight = screenHeight - r.height()
        return keypadHeight > ConfigUtils.dpToPx(this, 50)
    }

    /**
     * Sends one payload to four sinks: the ADD_MONEY_INITIATED and PURCHASE_INITIATED events, a
     * custom event under addMoneyEventName, and the tracker under the same name. The coupon id and
     * code go through PayloadHelper.putOptional. Callers pass whatever amount unit they use, so
     * the Mobikwik path logs amount × 100.
     */
    fun trackAddMoneyEvent(amount: Any, orderId: Any, mode: Any) {
        val payload: HashMap<String, Any?> = HashMap<String, Any?>()
        payload["top_up_amount"] = amount
        payload["order_id"] = orderId
        payload["mode"] = mode
        payload["uid"] = PreferenceManagerApp.get_id()
        payload["winning_amount_available"] = app.userData.userDetail.actualCoins
        payload["bonus_amount_available"] = app.userData.userDetail.bonusCoins
        payload["date"] = Date(TimeUtils.getCurrentTime())
        payload["packageName"] = "in.crush.chocogold"
        PayloadHelper.putOptional(payload, "coupon_id", couponId)
        PayloadHelper.putOptional(payload, "coupon_code", couponCode)

        val event = AnalyticsEvents.ADD_MONEY_INITIATED
        AnalyticsManager.getInstance().logEvent(event, payload)
        val event2 = AnalyticsEvents.PURCHASE_INITIATED
        AnalyticsManager.getInstance().logEvent(event2, payload)
        AnalyticsManager.getInstance().logCustomEvent(
            AnalyticsManager.getInstance().addMoneyEventName,
            payload
        )
        AnalyticsManager.getInstance().getTracker(this).pushEvent(
            AnalyticsManager.getInstance().addMoneyEventName, payload)
    }

    fun initMessageHandler() {
        // The Handler is built on the main thread inside onCreate, so it binds to the main Looper
        // and every branch below can touch views directly. Each branch parses msg.obj as JSON text
        // from the server.
        messageHandler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                // The 2606 reply carries an ApiResponse as a JSON string nested under "response".
                // On success it refreshes user details and shows a dialog whose button leaves the
                // screen. On failure it shows a coins-not-added dialog that also leaves the
                // screen.
                if (msg.what == 2606) {
                    hideLoader(0)
                    try {
                        val rawResponse = msg.obj.toString()
                        val obj = JSONObject(rawResponse)
                        val responseObj = obj.optString("response")
                        // "response" holds a serialized JSON string rather than an object, so it
                        // is read with optString and parsed a second time by Gson.
                        val apiResponse = GsonInstrumentation.fromJson(Gson(), responseObj, ApiResponse::class.java)
                        if (apiResponse.isSuccess) {
                            fetchUserDetails()
                            val dialog = CustomDialog(this@DepositActivity, 2)
                            dialog.setHeading(resources.getString(R.string.txt_success))
                            dialog.setMessage(apiResponse.message)
                            dialog.setButton(
                                resources.getString(R.string.txt_done)
                            ) { dialog1: CustomDialog ->
                                dialog1.dismiss()
                                onBackPressed()
                            }
                            dialog.show()
                        } else {
                            val dialog = CustomDialog(this@DepositActivity, 3)
                            dialog.setHeading(resources.getString(R.string.txt_payment_error))
                            dialog.setMessage(resources.getString(R.string.text_error_coins_not_added))
                            dialog.setButton(
                                resources.getString(R.string.txt_done)
                            ) { dialog1: CustomDialog ->
                                dialog1.dismiss()
                                onBackPressed()
                            }
                            dialog.show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@DepositActivity, getString(R.string.txt_something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                } else if (msg.what == 2791) {
                    // 2791 carries a flat result. When "success" is true, "message" is shown as
                    // success. Otherwise "error" is shown as failure. If either key is missing,
                    // getString throws and only the generic toast appears.
                    hideLoader(0)
                    try {
                        val rawResponse = msg.obj.toString()
                        val obj = JSONObject(rawResponse)
                        if (obj.has("success") && obj.getBoolean("success")) {
                            showCashfreeResult(true, obj.getString("message"))
                        } else {
                            showCashfreeResult(false, obj.getString("error"))
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@DepositActivity, getString(R.string.txt_something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                } else if (msg.what == 2732) {
                    // 2732 answers requestMobikwikChecksum. Only data.status "OK" starts the
                    // Mobikwik SDK with data.checksum; any other status shows a toast.
                    try {
                        val rawResponse = msg.obj.toString()
                        val protoResponse = JsonParser.parseString(rawResponse)
                        val jObj = protoResponse.getAsJsonObject()
                        try {
                            val data = jObj.get("data")
                            val status = data.getAsJsonObject().get("status")
                            if (status.getAsString() == "OK") {
                                val mobikwikChecksum = jObj.get("data").getAsJsonObject().get("checksum")
                                startMobikwikPayment(mobikwikChecksum.getAsString())
                            } else {
                                Toast.makeText(this@DepositActivity, getString(R.string.txt_something_went_wrong), Toast.LENGTH_LONG).show()
                            }
                        } catch (exc: JsonIOException) {
                            // A JsonIOException while reading the checksum is only logged, with no
                            // toast. Other exceptions fall through to the outer catch.
                            AppLogger.log("onResponse(): Error in checksum response Json")
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@DepositActivity, getString(R.string.txt_something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                } else if (msg.what == 2744) {
                    // 2744 answers requestPaytmTxnToken. startPaytmPayment checks isSuccess itself
                    // and toasts the error when it is false.
                    try {
                        val rawResponse = msg.obj.toString()
                        val protoResponse = JsonParser.parseString(rawResponse)
                        val paytmTokenInfo = GsonInstrumentation.fromJson(
                            Gson(),
                            protoResponse.getAsJsonObject(),
                            PaytmTokenResponse::class.java
                        )
                        startPaytmPayment(paytmTokenInfo)
                    } catch (e: Exception) {
                        Toast.makeText(this@DepositActivity, getString(R.string.txt_something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                } else if (msg.what == 2610) {
                    // 2610 answers requestCashfreeToken. The payment uses the amount, orderId and
                    // cashfreeMode fields as they stood when the token was requested, together
                    // with the returned cftoken.
                    try {
                        val rawResponse = msg.obj.toString()
                        val protoResponse = JsonParser.parseString(rawResponse)
                        val cashfreeTokenInfo = GsonInstrumentation.fromJson(
                            Gson(),
                            protoResponse.getAsJsonObject(),
                            CashfreeTokenResponse::class.java
                        )
                        if (cashfreeTokenInfo.isSuccess) {
                            startCashfreePayment(
                                amount.toString(),
                                orderId,
                                cashfreeTokenInfo.data.cftoken,
                                cashfreeMode
                            )
                        } else {
                            Toast.makeText(this@DepositActivity, cashfreeTokenInfo.error, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@DepositActivity, getString(R.string.txt_something_went_wrong), Toast.LENGTH_LONG).show()
                    }
                } else if (msg.what == 2611) {
                    // 2611 replaces the payment config both here and in the shared ApiUtils copy,
                    // which changes the deposit limit, the UPI provider and the allowed payment
                    // options used from then on.
                    val rawResponse = msg.obj.toString()
                    val protoResponse = JsonParser.parseString(rawResponse)
                    paymentConfig = GsonInstrumentation.fromJson(
                        Gson(),
                        protoResponse.getAsJsonObject(),
                        PaymentConfig::class.java
                    )
                    ApiUtils.paymentConfig = paymentConfig
                } else if (msg.what == 2743) {
                    // 2743 only dismisses the loader.
                    hideLoader(0)
                } else if (msg.what == 2604) {
                    // 2604 answers CHECK_PAYMENT_AVAILABILITY, sent by startPaymentFlow. If
                    // payment is available, it logs EVENT_PAYMENT_STARTED and continues the
                    // deposit. If not, it either resolves the user's address or shows the server's
                    // message.
                    hideLoader(0)
                    try {
                        val response = msg.obj.toString()
                        val paymentAvailabilityInfo = GsonInstrumentation.fromJson(
                            Gson(), response,
                            PaymentAvailability::class.java
                        )
                        // A parse that yields null goes to the else branch, where reading .error
                        // on null throws and lands in the catch, which shows the availability
                        // error toast.
                        if (paymentAvailabilityInfo != null && paymentAvailabilityInfo.isSuccess) {
                            if (paymentAvailabilityInfo.paymentData.isAvailable) {
                                val data: MutableMap<String, Any> = HashMap<String, Any>()
                                data["uid"] = PreferenceManagerApp.get_id()
                                data["packageName"] = "in.crush.chocogold"
                                data["date"] = TimeUtils.getCurrentTime()
                                val event = "EVENT_PAYMENT_STARTED"
                                AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(event, data)

                                // With Juspay enabled, the availability result is not cached, so
                                // the next Add Money tap checks availability again. The order id
                                // is generated fresh for this hand-off.
                                if (app.config != null && app.config.juspayEnabled) {
                                    openDepositOptions(
                                        getAmount().toString(),
                                        generateOrderId(),
                                        getCouponId()
                                    )
                                } else {
                                    // Caching the availability lets startPaymentFlow skip the
                                    // server check on later taps.
                                    ApiUtils.paymentAvailability = paymentAvailabilityInfo
                                    showPaymentOptions()
                                }
                            } else {
                                // A "location" error type starts address resolution instead of a
                                // dialog. "Assam" is used when the server sends no state. The
                                // resolved address is posted to the server by updateUserAddress.
                                if (paymentAvailabilityInfo.paymentData.errorType != null) {
                                    if (paymentAvailabilityInfo.paymentData.errorType == "location") {
                                        fetchUserAddress(
                                            paymentAvailabilityInfo.paymentData.state ?: "Assam",
                                            object : BaseActivityKotlin.AddressCallback {
                                                override fun onAddressResolved(address: UserAddress?) {
                                                    updateUserAddress(address)
                                                }
                                            })
                                        // Returning here skips the generic unavailable dialog
                                        // below. The value is the same false every other branch
                                        // returns.
                                        return false
                                    }
                                }

                                // Any other unavailability, including a null errorType, shows the
                                // server's message in a dialog that only dismisses itself.
                                val dialog = CustomDialog(this@DepositActivity, 0)
                                dialog.setMessage(paymentAvailabilityInfo.paymentData.message)
                                dialog.setButton(
                                    resources.getString(R.string.txt_done)
                                ) { dialog1: CustomDialog -> dialog1.dismiss() }
                                dialog.show()
                            }
                        } else {
                            Toast.makeText(this@DepositActivity, paymentAvailabilityInfo.error, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@DepositActivity, resources.getString(R.string.err_check_payment_availability), Toast.LENGTH_LONG).show()
                    }
                } else if (msg.what == 70) {
                    // 70 shows a cancelable loader with the server's message. Malformed JSON is
                    // logged and nothing is shown.
                    try {
                        val rawResponse = msg.obj.toString()
                        val obj = JSONObject(rawResponse)
                        val message = obj.optString("message")
                        showLoader(message, true)
                    } catch (e: JSONException) {
                        AppLogger.logException(e)
                    }
                } else if (msg.what == 2608) {
                    // Cleared first, so a failed or unparsable reply also unlocks applyCoupon.
                    couponValidating = false
                    hideLoader(0)
                    try {
                        val obj = msg.obj.toString()
                        val couponApplyResponse = GsonInstrumentation.fromJson(
                            Gson(), obj,
                            CouponApplyResponse::class.java
                        )
                        if (couponApplyResponse.isSuccess) {
                            // On success the coupon is stored, its id and code are mirrored into
                            // couponId and couponCode, and its card in the pager is marked
                            // applied. The info line, the buttons and the tip are updated, and any
                            // open coupon dialog is closed.
                            appliedCoupon = couponApplyResponse.couponDetail
                            setCouponId(appliedCoupon?.cid.toString())
                            setCouponCode(appliedCoupon?.code)
                            setCouponApplied(appliedCoupon?.cid, true)
                            val binding = requireBinding()

                            // An absent coupon detail or code gives an empty string, and then the
                            // info line shows only the description without the "applied" prefix.
                            val code =
                                if (couponApplyResponse.couponDetail == null || couponApplyResponse.couponDetail?.code == null) "" else couponApplyResponse.couponDetail?.code.toString()
                            if (code.isNotEmpty()) {
                                val txt = String.format(getString(R.string.coupon_code_applied), code)
                                binding.tvCcInfo.text = "${txt} ${couponApplyResponse.couponDetail?.description}"
                            } else {
                                binding.tvCcInfo.text = couponApplyResponse.couponDetail?.description
                            }

                            binding.tvCcInfo.setTextColor(ContextCompat.getColor(this@DepositActivity, R.color.gold))

                            binding.tvApply.visibility = View.GONE
                            binding.btnClear.visibility = View.VISIBLE
                            // Replaces any earlier error tip with the neutral suggestion for the
                            // current amount, or an empty text when there is no coupon data.
                            showAmountTip(
                                false,
                                getSuggestionForAmount(getAmount()) ?: ""
                            )

                            Toast.makeText(
                                this@DepositActivity,
                                getString(R.string.txt_success),
                                Toast.LENGTH_LONG
                            ).show()
                            couponDialog?.dismissDialog()
                        } else {
                            // A blank error shows nothing. Otherwise the error goes into the
                            // coupon dialog if it is open, or else into the tip under the amount
                            // field.
                            if (!TextUtils.isEmpty(couponApplyResponse.error)) {
                                if (couponDialog != null && couponDialog!!.isShowing) {
                                    couponDialog?.showError(couponApplyResponse.error)
                                } else {
                                    showAmountTip(true, couponApplyResponse.error ?: "")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        AppLogger.logException(e)
                        Toast.makeText(this@DepositActivity, getString(R.string.error_validate_coupon), Toast.LENGTH_LONG).show()
                    }
                } else if (msg.what == 2607) {
                    // 2607 answers fetchCoupons. It stores the coupon data and fills the quick
                    // options and the pager. A server error with a message, or any parse failure,
                    // shows a toast and leaves the screen.
                    hideLoader(0)
                    try {
                        val obj = msg.obj.toString()
                        val couponResponse = GsonInstrumentation.fromJson(
                            Gson(), obj,
                            CouponsState::class.java
                        )
                        if (couponResponse.isSuccess) {
                            couponData = couponResponse.userCoupons
                            if (couponData != null) {
                                populateQuickOptions()
                            }
                        } else {
                            if (!TextUtils.isEmpty(couponResponse.error)) {
                                Toast.makeText(this@DepositActivity, couponResponse.error, Toast.LENGTH_LONG).show()
                                // An error without a message stays on screen with no quick
                                // options.
                                onBackPressed()
                            }
                        }
                    } catch (e: Exception) {
                        AppLogger.logException(e)
                        Toast.makeText(this@DepositActivity, resources.getString(R.string.txt_something_went_wrong), Toast.LENGTH_LONG).show()
                        onBackPressed()
                    }
                } else if (msg.what == 71) {
                    // 71 only dismisses the loader.
                    hideLoader(0)
                }
                // Returning false means the callback has not consumed the message, so the
                // Handler's own handleMessage also runs for it.
                return false
            }
        })
    }

    fun isCashfreeMode(): Boolean {
        return cashfreeMode
    }

    /**
     * Payment sheet option 2 sets this to false and option 3 sets it to true, before the Cashfree
     * token is requested.
     */
    fun setCashfreeMode(cashfreeMode: Boolean) {
        this.cashfreeMode = cashfreeMode
    }

    /**
     * When Juspay is enabled in the app config, warms up the Juspay SDK with a fresh request id
     * and the configured client id. It runs from the coroutine launched in onCreate, and any
     * exception is only logged.
     */
    private fun prefetchPaymentSdk() {
        try {
            if (app.config != null && app.config.juspayEnabled) {
                val innerPayload = JSONObject()
                innerPayload.put("clientId", AppConfig.getJuspayClientId())
                val fetchPayload = JSONObject()
                fetchPayload.put("requestId", UUID.randomUUID().toString())
                fetchPayload.put("service", "in.juspay.ec")
                fetchPayload.put("payload", innerPayload)
                HyperServices.preFetch(applicationContext, fetchPayload)
            }

            // If the loader dialog is already on screen, it is refreshed with the generic loading
            // text and made cancelable.
            if (loader != null) {
                val dialog = loader!!.getDialog()
                if (dialog != null && dialog.isShowing) {
                    showLoader(
                        getString(R.string.loading), true
                    )
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    // Handle cashfree response
    fun handleGatewayResponse(bundle: Bundle) {
        // Parse cashfree resp
        val map = HashMap<String, String>()
        // Only bundles tagged "CashFreeResponse" are read. Any other bundle leaves the map empty,
        // so neither the report nor the confirmation below happens.
        if (bundle.containsKey("type") && bundle["type"] == "CashFreeResponse") {
            for (key in bundle.keySet()) {
                // Only values readable as strings are copied; keys holding other types are
                // skipped.
                if (bundle.getString(key) != null) {
                    map[key] = bundle.getString(key)!!
                }
            }
        }

        // Report when no UPI apps are installed
        if (map.containsKey("txMsg")) {
            val value = map["txMsg"]
            if (value != null) {
                // The no-UPI-apps report depends on this exact text appearing in txMsg.
                if (!TextUtils.isEmpty(value) && value.contains("No UPI Apps found.")) {
                    val data: MutableMap<String, Any> = HashMap()
                    data["uid"] = PreferenceManagerApp.get_id()
                    data["packageName"] = "in.crush.chocogold"
                    data["date"] = TimeUtils.getCurrentTime()
                    val event = "EVENT_NO_UPI_APPS"
                    AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(event, data)
                }
            }
        }

        // Cashfree extract response and send data to server for confirmation
        if (map.containsKey("txStatus")) {
            // Any bundle with txStatus is forwarded, whether the payment succeeded or not. The
            // server hook decides the outcome, and its reply comes back through the socket
            // handler.
            val jsonData = GsonInstrumentation.toJson(Gson(), CashfreePayload(map))
            val endPoint = ApiEndpoints.getCashfreeServerHookUrl()
            confirmPayment(endPoint, jsonData)
        }
    }

    // Called when add money mobikwik gateway is success
    override fun onAddMoneySuccess(msg: String) {
        // Mobikwik success callback. It logs the success event, shows a dialog and refreshes user
        // details at once, without waiting for the dialog.
        val data: MutableMap<String, Any> = HashMap()
        data["uid"] = PreferenceManagerApp.get_id()
        data["packageName"] = "in.crush.chocogold"
        data["date"] = TimeUtils.getCurrentTime()
        data["t"] = "mobikwik_gateway"
        val event = "EVENT_ADD_MONEY_SUCCESS"
        AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(event, data)
        AnalyticsManager.getInstance().trackEvent(event)
        val customDialog = CustomDialog(this, 2)
        customDialog.setTitleText(resources.getString(R.string.txt_success))
        customDialog.setMessage(msg)
        customDialog.setButton(
            resources.getString(R.string.txt_done)
        ) { dialog1: CustomDialog ->
            dialog1.dismiss()
            // The coupon is cleared only after a success, so the user can retry with the same
            // coupon after a failure.
            resetCoupon()

            if (openAddMoneyFlow) {
                val i: Intent = Intent()
                i.putExtras(intent)
                i.putExtra("isSuccess", true)
                // Result code 1 with the launching intent's extras and isSuccess tells the caller
                // which entry it opened from and how the payment ended.
                setResult(1, i)
                closeScreen()
            }
        }
        customDialog.showSafely()
        fetchUserDetails()
    }

    // Called when add money mobikwik gateway is failure
    override fun onAddMoneyFailure(msg: String) {
        // Mobikwik failure callback. It logs the failure and shows the message. The coupon stays
        // applied, and the screen closes only in the openAddMoneyFlow case.
        val data: MutableMap<String, Any> = HashMap()
        data["uid"] = PreferenceManagerApp.get_id()
        data["packageName"] = "in.crush.chocogold"
        data["date"] = TimeUtils.getCurrentTime()
        data["t"] = "mobikwik_gateway"
        val event = "EVENT_ADD_MONEY_FAILURE"
        AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(event, data)
        AnalyticsManager.getInstance().trackEvent(event)

        val customDialog = CustomDialog(this, 1)
        customDialog.setTitleText(resources.getString(R.string.txt_error))
        customDialog.setMessage(msg)
        customDialog.setButton(
            resources.getString(R.string.txt_done)
        ) { dialog1: CustomDialog ->
            dialog1.dismiss()

            if (openAddMoneyFlow) {
                val i: Intent = Intent()
                i.putExtras(intent)
                i.putExtra("isSuccess", false)
                setResult(1, i)
                closeScreen()
            }
        }
        customDialog.showSafely()
    }

    // Open the deposit options screen with the applied coupon, if any
    private fun openDepositOptions(amount: String, orderId: String, couponId: String?) {
        // Hands the deposit to DepositOptionsActivity with the amount, order id and coupon id. A
        // RESULT_OK from it closes this screen as well (see onActivityResult).
        val intent = Intent(
            this@DepositActivity,
            DepositOptionsActivity::class.java
        )
        intent.putExtra("amount", amount)
        intent.putExtra("orderId", orderId)
        intent.putExtra("couponId", couponId)

        val appliedCoupon = appliedCoupon
        if (appliedCoupon != null) {
            // The applied coupon is looked up by cid in the adapter's list, so the serialized copy
            // is the one the pager shows.
            val currentCoupon = (couponAdapter?.getItems() ?: emptyList<Coupon>()).firstOrNull {
                it.cid == appliedCoupon.cid
            }

            // When the applied coupon is not in the pager list, the options screen gets only
            // couponId and no selectedCoupon JSON.
            if (currentCoupon == null) {
                launchForResult(intent, OPTIONS_REQUEST_CODE)
                return
            }

            val couponJson = GsonInstrumentation.toJson(Gson(), currentCoupon)
            intent.putExtra("selectedCoupon", couponJson)
        }

        launchForResult(intent, OPTIONS_REQUEST_CODE)
    }

    // Control bottomSpace visibility
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Remembers the last keyboard state, so the coupon dialog's bottom space changes only when
        // the keyboard opens or closes and not on every layout pass.
        private var isLayoutShown = false
        override fun onGlobalLayout() {
            // isKeyboardVisible is measured again in the else branch. Both checks see the same
            // layout, so at most one branch runs per pass.
            if (isKeyboardVisible() && !isLayoutShown) {
                isLayoutShown = true
                if (couponDialog != null && couponDialog!!.isShowing) {
                    couponDialog?.setBottomSpaceVisibility(View.VISIBLE)
                }
            } else if (!isKeyboardVisible() && isLayoutShown) {
                isLayoutShown = false
                if (couponDialog != null && couponDialog!!.isShowing) {
                    couponDialog?.setBottomSpaceVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Wires the toolbar, the amount field, the coupon controls, the Add Money button and the
     * coupon pager. It then fills the amount from the intent when the screen was opened from a
     * game's add-money flow.
     */
    fun setupViews() {
        val binding = requireBinding()
        binding.toolbar.titleToolbar.text = getString(R.string.title_add_money)
        binding.toolbar.btnBack.setOnClickListener {
            SoundUtils.playClick()
            onBackPressed()
        }
        binding.etAmount.setOnFocusChangeListener { _, hasFocus ->
            binding.layoutAmountField.isSelected = hasFocus
        }
        binding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Text that is not an integer becomes 0. For example, "" or "12a" gives amount 0,
                // which the Add Money and apply checks reject.
                setAmount(s?.toString()?.toIntOrNull() ?: 0)
            }
        })
        // The amount field's own listeners: focus styling with its analytics event, and the coupon
        // reset and tip that follow each edit.
        binding.etAmount.onFocusChangeListener = AmountFocusListener(binding, this)
        binding.etAmount.addTextChangedListener(AmountTextWatcher(binding, this))
        // Starting icon and colour, which showAmountTip later swaps between error and neutral.
        binding.ivAmountIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_cross))
        binding.ivAmountIcon.setColorFilter(ContextCompat.getColor(this, R.color.tip_icon), PorterDuff.Mode.SRC_ATOP)
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when a
        // tip appears.
        binding.llTip.visibility = View.INVISIBLE
        binding.llQuickOptions.visibility = View.VISIBLE
        binding.tvOp1.text = getString(R.string.option_placeholder)
        binding.tvOp2.text = getString(R.string.option_placeholder)
        binding.tvOp3.text = getString(R.string.option_placeholder)
        // Opens a blank coupon dialog and starts watching the keyboard. The listener is removed
        // again when that dialog closes or the screen pauses.
        binding.tvApply.setOnClickListener {
            SoundUtils.playClick()
            showCouponDetails(CouponDialog.MODE_NEW, null)
            setLayoutListenerEnabled(true)
        }
        binding.btnClear.visibility = View.GONE
        binding.btnClear.setOnClickListener {
            SoundUtils.playClick()
            // The code is read before resetCoupon nulls appliedCoupon, so the close event reports
            // the coupon that was removed.
            val clearedCode = appliedCoupon?.code ?: ""
            resetCoupon()
            val data: MutableMap<String, Any> = HashMap()
            data["uid"] = PreferenceManagerApp.get_id()
            data["packageName"] = "in.crush.chocogold"
            data["date"] = TimeUtils.getCurrentTime()
            data["screenName"] = "add_money"
            data["coupon_code"] = clearedCode
            data["t"] = couponSource ?: ""
            AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent("EVENT_CLOSE_ADD_MONEY", data)
        }
        binding.btnAddMoney.setOnClickListener {
            SoundUtils.playClick()
            // Accepts 1 up to maxDepositLimit inclusive, with 100000 when no config is loaded. For
            // example, 0 or 150000 without a config shows the empty-amount tip, while 100000
            // proceeds.
            if (getAmount() > 0 && !(getAmount().toFloat() > (paymentConfig?.maxDepositLimit ?: 100000.0f))) {
                startPaymentFlow()
            } else {
                showAmountTip(true, getString(R.string.error_amount_field_empty))
            }
            // The click event is logged whether or not the amount passed the check.
            val data: MutableMap<String, Any> = HashMap()
            data["uid"] = PreferenceManagerApp.get_id()
            data["packageName"] = "in.crush.chocogold"
            data["date"] = TimeUtils.getCurrentTime()
            data["screenName"] = "add_money"
            data["top_up_amount"] = getAmount()
            AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent("EVENT_CLICK_ADD_MONEY", data)
        }
        // Keeps three pages bound and lets them draw outside the pager's bounds, so neighbouring
        // coupon cards can show at the edges.
        binding.vpCoupons.offscreenPageLimit = 3
        binding.vpCoupons.setClipChildren(false)
        binding.vpCoupons.setClipToPadding(false)
        binding.vpCoupons.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Pull neighbouring coupon pages into view
        binding.vpCoupons.setPageTransformer { page, position ->
            val viewPager = page.parent.parent as ViewPager2
            // Each page moves toward the centre by 60dp per page of distance. At density 3 the
            // page at position 1 gets -180px and the page at -1 gets +180px.
            val offset = position * -(ConfigUtils.dpToPx(this, 30) * 2)
            // 1 is ViewCompat's RTL direction, where the shift is mirrored.
            if (ViewCompat.getLayoutDirection(viewPager) == 1) {
                page.translationX = -offset
            } else {
                page.translationX = offset
            }
        }
        // Widens the pager by 15dp beyond screenWidth and moves it 15dp to the left, so it
        // overhangs the left edge. This is skipped when screenWidth is unknown or 0.
        if ((config?.screenWidth ?: 0) > 0) {
            val pagerOffset = ConfigUtils.dpToPx(this, 15).toFloat()
            binding.vpCoupons.translationX = -pagerOffset
            val params = binding.vpCoupons.layoutParams as RelativeLayout.LayoutParams
            params.width = if (config != null) config!!.screenWidth + pagerOffset.toInt() else params.width
            params.height = params.height
            binding.vpCoupons.layoutParams = params
        }
        // Card actions: details opens the dialog in MODE_APPLIED, and apply validates the card's
        // code as "pre-suggested".
        couponAdapter = CouponAdapter(this, ArrayList<Coupon>(), object : CouponAdapter.Listener {
            override fun onDetailsClick(coupon: Coupon?) {
                if (coupon != null) {
                    showCouponDetails(CouponDialog.MODE_APPLIED, coupon)
                }
            }

            override fun onApplyClick(coupon: Coupon?) {
                // A coupon already applied is cleared first, so only one card is ever marked
                // applied.
                if (appliedCoupon != null) {
                    resetCoupon()
                }
                if (coupon != null) {
                    applyCoupon(coupon.code, "pre-suggested")
                }
            }
        })
        binding.vpCoupons.adapter = couponAdapter
        TabLayoutMediator(binding.tabCoupons, binding.vpCoupons) { _, _ -> }.attach()
        // The entry fee is written into the field, which fires the text watchers. They set amount
        // again and run AmountTextWatcher as if the user had typed it.
        if (intent != null && intent.hasExtra("openAddMoneyFlow")) {
            openAddMoneyFlow = intent.getBooleanExtra("openAddMoneyFlow", false)
            amount = intent.getIntExtra("entryFee", 0)
            binding.etAmount.setText(Editable.Factory.getInstance().newEditable(amount.toString()))
        }
    }

    fun setCouponId(couponId: String?) {
        this.couponId = couponId
    }

    fun setCouponCode(couponCode: String?) {
        this.couponCode = couponCode
    }

    /**
     * Adds or removes the keyboard listener on the content view. Removing it when it was never
     * added does nothing.
     */
    private fun setLayoutListenerEnabled(selected: Boolean) {
        val activityRootView: View = this.window.decorView.findViewById(android.R.id.content)
        if (selected) {
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)
        } else {
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener)
        }
    }

    fun getAmount(): Int {
        return amount
    }

    fun setAmount(amount: Int) {
        this.amount = amount
    }

    fun getOrderId(): String {
        return orderId
    }

    fun getCouponId(): String? {
        return couponId
    }

    fun getAppliedCoupon(): Coupon? {
        return appliedCoupon
    }

    /**
     * Public wrappers around the private resetCoupon and getSuggestionForAmount.
     */
    fun callResetCoupon() {
        resetCoupon()
    }

    fun callGetSuggestionForAmount(amount: Int): String? {
        return getSuggestionForAmount(amount)
    }

    /**
     * The order matters: app and paymentConfig must exist before setupViews and the handler use
     * them, and the handler must exist before onResume registers it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = AppSession.getInstance()

        // Get payment config
        app = application as PreferenceManagerApp
        paymentConfig = app.paymentConfig

        loader = LoaderDialog(this)
        setupViews()
        // The handler is only created here. It starts receiving replies after onResume registers
        // it with SocketConnectionManager.
        initMessageHandler()

        // Shows a non-cancelable loader until the 2607 reply hides it.
        fetchCoupons()

        // Dispatchers.Main posts the prefetch to the main looper, so it runs after onCreate
        // returns rather than inline.
        coroutineJob = CoroutineScope(Dispatchers.Main).launch {
            prefetchPaymentSdk()
        }

        val data: MutableMap<String, Any> = HashMap()
        data["uid"] = PreferenceManagerApp.get_id()
        data["packageName"] = "in.crush.chocogold"
        data["date"] = TimeUtils.getCurrentTime()
        val event = "EVENT_SCREEN_VIEW_ADD_MONEY"
        AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(event, data)
    }

    /**
     * Logs the close event and cancels the prefetch job if it has not run yet.
     */
    override fun onDestroy() {
        val data: MutableMap<String, Any?> = HashMap<String, Any?>()
        data["uid"] = PreferenceManagerApp.get_id()
        data["packageName"] = "in.crush.chocogold"
        data["date"] = TimeUtils.getCurrentTime()
        data["screenName"] = "add_money"
        AnalyticsManager.getInstance().getTracker(this).pushEvent(
            "EVENT_CLOSE_ADD_MONEY", data
        )

        if (coroutineJob != null) {
            coroutineJob!!.cancel()
        }
        super.onDestroy()
    }

    /**
     * Stops keyboard tracking whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        setLayoutListenerEnabled(false)
    }


    /**
     * Registered on every resume so that socket replies return to this screen after another screen
     * has taken the handler.
     */
    override fun onResume() {
        super.onResume()
        SocketConnectionManager.setHandler(
            messageHandler
        )
    }

    /**
     * Used only for the Cashfree UPI choice. It asks PaymentLauncher for installed UPI apps and
     * requests a token only when at least one is found.
     */
    private fun fetchUpiApps() {
        PaymentLauncher.getInstance()?.getUpiApps(
            this
        ) { paymentAppsInfo ->
            AppLogger.log(
                "LUDO_LOGS",
                "size is " + (paymentAppsInfo?.size ?: "is null") + Thread.currentThread().name
            )
            // A null list counts as zero apps.
            if ((paymentAppsInfo?.size ?: 0) > 0) {
                requestCashfreeToken()
            } else {
                // The callback may not run on the main thread, so the dialog is posted to it.
                runOnUiThread { this.showErrorDialog() }
            }
        }
    }

    private fun showErrorDialog() {
        val dialog =
            CustomDialog(this, 3)
        dialog.setTitleText(resources.getString(R.string.txt_error))
        dialog.setMessage(resources.getString(R.string.err_no_payment_gateway))
        dialog.setButton(
            resources.getString(R.string.txt_done)
        ) { dialog1: CustomDialog -> dialog1.dismiss() }
        dialog.show()
    }

    /**
     * Shows up to three "+ ₹" buttons from quickOptions and loads the coupon cards. For example,
     * [100, 200] gives "+ ₹100" and "+ ₹200" and hides the third button.
     */
    private fun populateQuickOptions() {
        val binding = requireBinding()
        binding.ivAmountIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_cross))
        binding.llQuickOptions.visibility = View.VISIBLE
        // Show quick options
        val quickOptionsSize =
            if (couponData == null || couponData?.quickOptions == null) 0 else couponData?.quickOptions!!.size
        // With no options at all the whole row is hidden. Missing second or third options hide
        // only their own buttons.
        if (quickOptionsSize > 0) {
            bindQuickOption(couponData?.quickOptions?.get(0) ?: 0, binding.tvOp1, binding.etAmount)
        } else {
            binding.llQuickOptions.visibility = View.GONE
        }
        if (quickOptionsSize > 1) {
            bindQuickOption(couponData?.quickOptions?.get(1) ?: 0, binding.tvOp2, binding.etAmount)
        } else {
            binding.tvOp2.visibility = View.GONE
        }
        if (quickOptionsSize > 2) {
            bindQuickOption(couponData?.quickOptions?.get(2) ?: 0, binding.tvOp3, binding.etAmount)
        } else {
            binding.tvOp3.visibility = View.GONE
        }

        // Show coupons
        if (!couponData?.coupons.isNullOrEmpty()) {
            // An empty or missing coupon list leaves the pager unchanged.
            couponAdapter?.setItems(couponData?.coupons)
            couponAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each tap adds the option to the current amount and writes it into the field, whose watcher
     * then updates amount. For example, 150 plus a +100 tap gives 250.
     */
    fun bindQuickOption(option: Int, optionView: TextView, tv: EditText) {
        optionView.text = "+ ₹" + option

        optionView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SoundUtils.playClick()
                val newAmount: Int = getAmount() + option
                tv.setText(Editable.Factory.getInstance().newEditable(newAmount.toString()))
            }
        })
    }

    /**
     * Restores the "apply coupons" state of the info line and buttons, unmarks the coupon's card,
     * and clears appliedCoupon, couponId and couponCode.
     */
    private fun resetCoupon() {
        val binding = requireBinding()
        binding.tvCcInfo.text = getString(R.string.applyCoupons)
        binding.tvCcInfo.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.gold
            )
        )
        binding.btnClear.visibility = View.GONE
        binding.tvApply.visibility = View.VISIBLE

        // This must run before appliedCoupon is nulled, because it needs the coupon's cid to find
        // the card.
        setCouponApplied(appliedCoupon?.cid, false)

        appliedCoupon = null
        setCouponId(null)
        setCouponCode(null)
    }

    /**
     * Linear search by cid. The first match is flagged and notified at its position in the
     * adapter.
     */
    private fun setCouponApplied(id: Long?, applied: Boolean) {
        var i = 0
        for (coupon in couponAdapter?.getItems() ?: emptyList<Coupon>()) {
            if (coupon.cid == id) {
                coupon.setApplied(applied)
                break
            }
            i++
        }
        couponAdapter?.notifyItemChanged(i)
    }

    /**
     * Builds a new dialog on each call and keeps it in couponDialog. Both apply paths go through
     * applyCoupon, with "pre-suggested" for a listed card and "manual" for typed text.
     */
    fun showCouponDetails(mode: Int, coupon: Coupon?) {
        couponDialog = CouponDialog(this, mode, coupon, object : CouponDialog.Callback2 {
            override fun onApply(cd: Coupon) {
                applyCoupon(cd.code, "pre-suggested")
            }
            override fun onSubmit(couponCode: String) {
                applyCoupon(couponCode, "manual")
            }
            override fun onDismiss2() {
                // Only the blank MODE_NEW dialog, opened from tvApply, turned keyboard tracking
                // on, so only it turns tracking off.
                if (mode == CouponDialog.MODE_NEW) {
                    setLayoutListenerEnabled(false)
                }
            }
        })
        couponDialog?.showDialog()

        val data: MutableMap<String, Any> = HashMap()
        data["uid"] = PreferenceManagerApp.get_id()
        data["packageName"] = "in.crush.chocogold"
        data["date"] = TimeUtils.getCurrentTime()
        data["screenName"] = "add_money"
        data["coupon_code"] = appliedCoupon?.code ?: ""

        AnalyticsManager.getInstance().getTracker(this).pushEvent(
            "EVENT_CLICK_COUPON_DETAILS", data
        )
    }

    // Show tip message below the amount field
    fun showAmountTip(error: Boolean, msg: String) {
        // Focuses the amount field and shows the tip row. Error tips turn the field red through
        // its activated state, while neutral tips select it and use the chip colours.
        val binding = requireBinding()
        binding.etAmount.requestFocus()
        if (binding.llTip.visibility != View.VISIBLE) {
            binding.llTip.visibility = View.VISIBLE
        }
        binding.tvTip.text = msg
        if (error) {
            binding.layoutAmountField.isSelected = false
            binding.layoutAmountField.isActivated = true
            binding.ivAmountIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    `in`.ludo.supreme.R.drawable.ic_error
                )
            )
            binding.tvTip.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.red
                )
            )
            binding.ivAmountIcon.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.red
                ), PorterDuff.Mode.SRC_ATOP
            )
        } else {
            binding.layoutAmountField.isActivated = false
            binding.layoutAmountField.isSelected = true
            binding.ivAmountIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_cross
                )
            )
            binding.tvTip.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.chip_text
                )
            )
            binding.ivAmountIcon.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.chip_text
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    // Suggestion for the first threshold above the given amount
    private fun getSuggestionForAmount(amount: Int): String? {
        // Returns the text for the first key, in the map's iteration order, that is above the
        // amount. It falls back to the generic tip string when none matches or the text is blank.
        // For example, keys "100" and "500" with amount 250 give the text stored under "500".
        if (couponData != null) {
            val suggestions = couponData!!.suggestions
            var found: String? = ""
            if (suggestions != null && !suggestions.isEmpty()) {
                for (bAmount in suggestions.keys) {
                    // Keys must be integer strings, because each one goes through toInt.
                    if (bAmount.toInt() > amount) {
                        found = suggestions[bAmount]
                        break
                    }
                }
            }
            // A null map value also gets the generic tip.
            if (found == null || found.isBlank()) {
                found = getString(R.string.txt_tip)
            }

            return found
        } else {
            return null
        }
    }

    /**
     * Asks the server for fresh user details with an empty payload. It is called after each
     * successful deposit.
     */
    private fun fetchUserDetails() {
        EmitManager.emit(JSONObject(), "GET_USER_DETAILS")
    }

    /**
     * The loader shown here is non-cancelable and stays until the 2607 reply hides it.
     */
    fun fetchCoupons() {
        showLoader(getString(R.string.loading), false)
        EmitManager.emit(JSONObject(), "GET_COUPONS")
    }

    /**
     * Logs the attempt and then checks the amount, the code format and the in-flight flag, in that
     * order. Only after all three pass does it send VALIDATE_COUPON; the 2608 reply handles the
     * result.
     */
    private fun applyCoupon(couponCode: String, source: String) {
        couponSource = source

        val data: MutableMap<String, Any> = HashMap()
        data["uid"] = PreferenceManagerApp.get_id()
        data["packageName"] = "in.crush.chocogold"
        data["date"] = TimeUtils.getCurrentTime()
        data["screenName"] = "add_money"
        data["coupon_code"] = couponCode
        data["t"] = source
        AnalyticsManager.getInstance().getTracker(this).pushEvent(
            "EVENT_CLICK_APPLY_COUPON", data
        )

        // A coupon needs an amount first. The error goes into the dialog if it is open, or else
        // into the amount tip.
        if (getAmount() <= 0) {
            if (couponDialog != null && couponDialog!!.isShowing) {
                couponDialog?.showError(getString(R.string.coupons_min_amount_validation))
            } else {
                showAmountTip(true, getString(R.string.coupons_min_amount_validation))
            }
            return
        }

        // One uppercase letter followed by at least one uppercase letter or digit. "WELCOME50"
        // passes, while "X", "a10" and "WEL-50" fail.
        if (!Regex("^[A-Z]{1}[A-Z0-9]+$").matches(couponCode)) {
            if (couponDialog != null && couponDialog!!.isShowing) {
                couponDialog?.showError(getString(R.string.coupons_code_invalid))
            } else {
                val dialog = CustomDialog(this@DepositActivity, 1)
                dialog.setHeading(getString(R.string.txt_error))
                dialog.setMessage(getString(R.string.coupons_code_invalid))
                dialog.setButton(
                    getString(R.string.txt_done)
                ) { dialog1: CustomDialog -> dialog1.dismiss() }
                dialog.show()
            }
            return
        }

        // An earlier validation is still pending, so this attempt is dropped silently.
        if (couponValidating) {
            return
        }

        // Set before emitting and cleared only by the 2608 reply. If the JSON build throws, the
        // flag stays set.
        couponValidating = true
        try {
            val jsonObject = JSONObject()
            jsonObject.put("amount", getAmount())
            jsonObject.put("couponCode", couponCode)
            showLoader(getString(R.string.coupons_validating), true)
            EmitManager.emit(
                jsonObject,
                "VALIDATE_COUPON"
            )
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
    }

    /**
     * Generates and stores a new order id, then asks for a Cashfree token. The 2610 reply reads
     * the same orderId and amount fields.
     */
    private fun requestCashfreeToken() {
        orderId = generateOrderId()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("orderId", getOrderId())
            jsonObject.put("orderAmount", getAmount())
            jsonObject.put("orderCurrency", currency)
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
        EmitManager.emit(jsonObject, "GET_CASHFREE_TOKEN")
    }

    /**
     * Asks for a Mobikwik checksum. The amount is sent as amount × 100 (250 becomes "25000"),
     * along with the first word of the user's name.
     */
    private fun requestMobikwikChecksum() {
        orderId = generateOrderId()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("orderId", getOrderId())
            jsonObject.put("amount", (getAmount() * 100).toString())
            // The split on the first space keeps the part before it. "A B C" gives "A", and a name
            // with no space is kept whole.
            jsonObject.put(
                "buyerFirstName",
                Regex(" ").split(app.userData.userDetail.name, 2)[0]
            )
            jsonObject.put("buyerEmail", app.userData.userDetail.email)

            jsonObject.put("merchantIdentifier", app.config.mobikwikMerchantId)

            jsonObject.put("currency", currency)

            PayloadHelper.putOptionalJson(
                jsonObject,
                "txnType",
                paymentConfig?.mobikwikWeb?.allowedPaymentOptions
            )
            jsonObject.put("returnUrl", ApiEndpoints.getMobikwikClientHookUrl())
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
        EmitManager.emit(jsonObject, "GET_MOBIKWIK_CHECKSUM")
    }

    /**
     * Logs a Branch INITIATE_PURCHASE event and the add-money analytics, builds the order map for
     * PaymentLauncher, and starts either a UPI payment or the general payment screen.
     */
    private fun startCashfreePayment(
        amount: String,
        orderId: String,
        token: String,
        selectedCashfreeMode: Boolean
    ) {
        val branchAddPlayMoneyInitiate = BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
        branchAddPlayMoneyInitiate.setCurrency(CurrencyType.INR)
        branchAddPlayMoneyInitiate.setDescription("Customer started to buy coins")

        branchAddPlayMoneyInitiate.setShipping(0.0)
        branchAddPlayMoneyInitiate.setTax(0.0)
        branchAddPlayMoneyInitiate.setRevenue(amount.toDouble())
        branchAddPlayMoneyInitiate.addCustomDataProperty("payment_type", "add_money")
        branchAddPlayMoneyInitiate.logEvent(this)

        // Track Add money initiated
        trackAddMoneyEvent(amount, orderId, "cashfree")

        // The order note and customer fields come from the stored user data. notifyUrl points
        // Cashfree's server callback at the same hook used by handleGatewayResponse.
        val orderInfo: MutableMap<String, String> = HashMap()
        orderInfo["appId"] = app.config.cashfreeAppId
        orderInfo["orderId"] = orderId
        orderInfo["orderAmount"] = amount
        orderInfo["orderNote"] = "Add Play Money Fee"
        orderInfo["customerName"] = app.userData.userDetail.name

        if (TextUtils.isEmpty(app.userData.userDetail.phone)) {
            orderInfo["customerPhone"] = "1234567890"
        } else {
            // The first three characters of the stored phone are dropped.
            orderInfo["customerPhone"] =
                app.userData.userDetail.phone.substring(3)
        }

        // With no email, one is built from the phone. When both are null, no customerEmail is
        // sent.
        if (app.userData.userDetail.email != null) {
            orderInfo["customerEmail"] = app.userData.userDetail.email
        } else if (app.userData.userDetail.phone != null) {
            orderInfo["customerEmail"] =
                app.userData.userDetail.phone + "@payments.example"
        }

        // Empty when the config or its Cashfree section is missing.
        orderInfo["paymentModes"] =
            if (paymentConfig != null && paymentConfig?.cashFreeWeb != null) paymentConfig?.cashFreeWeb?.allowedPaymentOptions ?: "" else ""

        orderInfo["notifyUrl"] = ApiEndpoints.getCashfreeServerHookUrl()
        val launcher = PaymentLauncher.getInstance()

        if (selectedCashfreeMode) {
            launcher.upiPayment(this, orderInfo, token, AppConfig.getEnvironment())
        } else {
            launcher.doPayment(this, orderInfo, token, AppConfig.getEnvironment())
        }
    }

    /**
     * Always runs on the UI thread, so it can be called from socket or SDK callbacks. Setting the
     * message is what puts the loader on screen.
     */
    private fun showLoader(msg: String, cancelable: Boolean) {
        try {
            runOnUiThread {
                debugLog("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: $msg")
                if (loader == null) {
                    loader = LoaderDialog(this)
                }

                if (loader != null) {
                    loader?.setCancelable(cancelable)
                    loader?.setMessage(String.format("%s", msg))
                }
            }
        } catch (exc: java.lang.Exception) {
            AppLogger.logException(exc)
        }
    }

    /**
     * Runs on the calling thread. Every caller in this class is on the main thread.
     */
    private fun hideLoader(delayMillis: Int) {
        try {
            if (loader == null) {
                loader = LoaderDialog(this)
            }
            loader?.hide(delayMillis)
        } catch (exc: java.lang.Exception) {
            AppLogger.logException(exc)
        }
    }

    /**
     * Shows the confirmed Cashfree outcome and logs success or failure with the message.
     * Dismissing either dialog always closes the screen; openAddMoneyFlow only decides whether a
     * result is set first.
     */
    private fun showCashfreeResult(flag: Boolean, msg: String) {
        try {
            if (flag) {
                val data: MutableMap<String, Any> = HashMap()
                data["uid"] = PreferenceManagerApp.get_id()
                data["packageName"] = "in.crush.chocogold"
                data["date"] = TimeUtils.getCurrentTime()
                data["t"] = "cashfree_gateway"
                val mixpanelApiEvent = "EVENT_ADD_MONEY_SUCCESS"
                AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(mixpanelApiEvent, data)
                AnalyticsManager.getInstance().trackEvent(mixpanelApiEvent)

                fetchUserDetails()
                val dialog =
                    CustomDialog(this, 2)
                dialog.setHeading(resources.getString(R.string.txt_success))
                dialog.setMessage(msg)
                dialog.setButton(
                    resources.getString(R.string.txt_done)
                ) { dialog1: CustomDialog ->
                    dialog1.dismiss()
                    if (openAddMoneyFlow) {
                        val i = Intent()
                        i.putExtras(intent)
                        i.putExtra("isSuccess", true)
                        setResult(1, i)
                    }
                    // Unlike the Mobikwik callbacks, this dialog closes the screen even outside
                    // the openAddMoneyFlow case.
                    closeScreen()
                }
                dialog.show()
            } else {

                val data: MutableMap<String, Any> = HashMap()
                data["uid"] = PreferenceManagerApp.get_id()
                data["packageName"] = "in.crush.chocogold"
                data["date"] = TimeUtils.getCurrentTime()
                data["t"] = "cashfree_gateway"
                data["error"] = msg
                val mixpanelApiEvent = "EVENT_ADD_MONEY_FAILURE"
                AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(mixpanelApiEvent, data)
                AnalyticsManager.getInstance().trackEvent(mixpanelApiEvent)

                val customDialog =
                    CustomDialog(this, 1)
                customDialog.setTitleText(resources.getString(R.string.txt_error))
                customDialog.setMessage(msg)
                customDialog.setButton(
                    resources.getString(R.string.txt_done)
                ) { dialog1: CustomDialog ->
                    dialog1.dismiss()
                    if (openAddMoneyFlow) {
                        val i = Intent()
                        i.putExtras(intent)
                        i.putExtra("isSuccess", false)
                        setResult(1, i)
                    }
                    closeScreen()
                }
                customDialog.show()
            }

        } catch (exc: java.lang.Exception) {
            AppLogger.logException(exc)
        }
    }

    /**
     * Starts the Mobikwik SDK with the checksum from the 2732 reply. The amount, order id and
     * buyer fields must match those sent in requestMobikwikChecksum.
     */
    private fun startMobikwikPayment(checksum: String) {
        val branchAddPlayMoneyInitiate = BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
        branchAddPlayMoneyInitiate.setCurrency(CurrencyType.INR)
        branchAddPlayMoneyInitiate.setDescription("Customer started to buy coins")

        branchAddPlayMoneyInitiate.setShipping(0.0)
        branchAddPlayMoneyInitiate.setTax(0.0)
        branchAddPlayMoneyInitiate.setRevenue(getAmount() * 1.0)
        branchAddPlayMoneyInitiate.addCustomDataProperty("payment_type", "add_money")
        branchAddPlayMoneyInitiate.logEvent(this)

        // Track Add money initiated
        trackAddMoneyEvent((getAmount() * 100).toString(), orderId, "mobikwik")

        // These values are recomputed the same way as in requestMobikwikChecksum.
        val requestParams: MutableMap<String, Any> = HashMap()
        requestParams["amount"] = (getAmount() * 100).toString()
        requestParams["buyerEmail"] = app.userData.userDetail.email
        requestParams["currency"] = currency
        requestParams["merchantIdentifier"] = app.config.mobikwikMerchantId
        requestParams["orderId"] = getOrderId()
        requestParams["returnUrl"] = ApiEndpoints.getMobikwikClientHookUrl()

        requestParams["buyerFirstName"] =
            Regex(" ").split(app.userData.userDetail.name, 2)[0]

        // txnType is added only when the config has a Mobikwik section.
        if ((paymentConfig != null) && paymentConfig?.mobikwikWeb != null) requestParams["txnType"] = paymentConfig?.mobikwikWeb?.allowedPaymentOptions ?: ""

        val paymentService = MKPaymentService.getMKPaymentServiceInstance()
        // Passing this activity as the callback routes the outcome to onAddMoneySuccess or
        // onAddMoneyFailure.
        paymentService.initiatePayment(this, requestParams, this, AppConfig.getEnvironment(), checksum)
    }

    /**
     * A null address sends nothing. Otherwise state, district, country and the raw address go to
     * SET_USER_ADDRESS under a loader.
     */
    private fun updateUserAddress(address: UserAddress?) {
        if (address != null) {
            try {
                val `object` = JSONObject()
                `object`.put("state", address.state)
                `object`.put("district", address.district)
                `object`.put("country", address.country)
                `object`.put("rawAddress", address.rawAddress)
                showLoader(getString(R.string.loading), true)
                EmitManager.emit(`object`, "SET_USER_ADDRESS")
            } catch (e: JSONException) {
                AppLogger.logException(e)
            }
        }
    }

    /**
     * Builds a Paytm order from the stored orderId, the merchant id and the token data, then
     * starts the transaction. A token failure only shows the server's error.
     */
    private fun startPaytmPayment(tokenInfo: PaytmTokenResponse) {
        if (tokenInfo.isSuccess) {
            // Takes a snapshot of the amount, so the formatted amount and the tracking event
            // agree.
            val amount: Int = this.amount
            try {

                // The amount is formatted with the paytm_amount_format resource. An
                // IllegalArgumentException while building the order is shown as a toast.
                val order = PaytmOrder(
                    orderId,
                    app.config?.paytmMerchantId,
                    tokenInfo.data.token,
                    String.format(resources.getString(R.string.paytm_amount_format), amount),
                    tokenInfo.data.callbackUrl
                )

                val callback: PaytmCallback = object : PaytmCallback {
                    override fun onNetworkUnavailable() {
                        Toast.makeText(
                            this@DepositActivity,
                            resources.getString(R.string.txt_payment_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onClientError(inAppUrl: String) {
                        Toast.makeText(this@DepositActivity, inAppUrl, Toast.LENGTH_SHORT).show()
                    }

                    override fun onUiError(error: String) {
                        Toast.makeText(this@DepositActivity, error, Toast.LENGTH_SHORT).show()
                    }

                    override fun onBackCancelled() {
                        Toast.makeText(
                            this@DepositActivity,
                            resources.getString(R.string.txt_canceled),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onCancelled(inErrorMessage: String, bundle: Bundle) {
                        Toast.makeText(
                            this@DepositActivity,
                            resources.getString(R.string.txt_payment_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    // The SDK result bundle is flattened into string properties and sent to the
                    // Paytm server hook under a loader.
                    override fun onResponse(bundle: Bundle) {
                        val requestParams = JsonObject()
                        for (key in bundle.keySet()) {
                            requestParams.addProperty(key, bundle[key].toString())
                        }
                        showLoader(getString(R.string.please_wait), true)
                        confirmPayment(
                            ApiEndpoints.getPaytmServerHookUrl(),
                            GsonInstrumentation.toJson(Gson(), requestParams)
                        )
                    }
                }

                val service = PaytmService(order, callback)
                // In the TEST environment the Paytm staging payment page is used.
                if (AppConfig.getEnvironment() == "TEST") {
                    service.setShowPaymentUrl("https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage")
                }
                try {
                    // The add-money event is logged only if starting the transaction did not
                    // throw.
                    service.startTransaction(this, PAYTM_REQUEST_CODE)
                    trackAddMoneyEvent(amount, orderId, "paytm")
                } catch (e: Exception) {
                    AppLogger.logException(e)
                }
            } catch (exc: IllegalArgumentException) {
                AppLogger.log(exc.message)
                Toast.makeText(this, exc.message, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, tokenInfo.error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Wraps a gateway result and its server endpoint in one CONFIRM_PAYMENT event. The server does
     * the verification, and its answer returns through the socket handler.
     */
    fun confirmPayment(endPoint: String, jsonData: String) {
        try {
            val `object` = JSONObject()
            `object`.put("endPoint", endPoint)
            `object`.put("data", jsonData)
            showLoader(getString(R.string.please_wait), true)
            EmitManager.emit(`object`, "CONFIRM_PAYMENT")
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
    }

    /**
     * An 8-digit random number from 10000000 to 19999998, then "-uid", then "-couponId" when a
     * coupon is set. For example, nextDouble 0.5 gives 4999999 + 10000000 = 14999999, so uid 42
     * with coupon 7 gives "14999999-42-7".
     */
    private fun generateOrderId(): String {
        val max = 9999999L
        val random = Random()
        val orderIdBuilder = StringBuilder()
        orderIdBuilder.append((random.nextDouble() * max).toLong() + max + 1L)
        orderIdBuilder.append("-")
        orderIdBuilder.append(app.userData.userDetail.uid)
        if (!TextUtils.isEmpty(couponId)) {
            orderIdBuilder.append("-")
            orderIdBuilder.append(couponId)
        }
        return orderIdBuilder.toString()
    }

    /**
     * The first tap checks availability with the server, and the 2604 reply continues the flow.
     * Once a result is cached, Juspay users go straight to the options screen and the others go to
     * the payment sheet.
     */
    private fun startPaymentFlow() {
        if (ApiUtils.paymentAvailability == null) {
            showLoader(resources.getString(R.string.processing), true)
            EmitManager.emit(JSONObject(), "CHECK_PAYMENT_AVAILABILITY")
        } else {
            // A null app config falls through to the Juspay options screen.
            if (app.config != null && !app.config.juspayEnabled) {
                showPaymentOptions()
                return
            }
            openDepositOptions(
                amount.toString(),
                generateOrderId(),
                couponId
            )
        }
    }

    /**
     * Synchronized so that concurrent calls cannot create two sheets. Option ids: 1 is Mobikwik, 2
     * is Cashfree card, 3 is Cashfree UPI (only when the config's upi is "cashfree"), and 4 is
     * Paytm.
     */
    fun showPaymentOptions() {
        synchronized(this) {
            // Create the payment sheet instance
            if (paymentSheet == null) {
                paymentSheet = PaymentSheet()
                paymentSheet?.setListener(object : PaymentSheet.Listener {
                    override fun onOptionSelected(id: Int) {
                        when (id) {
                            1 -> {
                                paymentSheet?.dismiss()
                                requestMobikwikChecksum()
                            }
                            2 -> {
                                paymentSheet?.dismiss()
                                setCashfreeMode(false)
                                requestCashfreeToken()
                            }
                            3 -> {
                                paymentSheet?.dismiss()
                                if (paymentConfig != null && paymentConfig?.upi == "cashfree") {
                                    setCashfreeMode(true)
                                    fetchUpiApps()
                                }
                            }
                            4 -> {
                                paymentSheet?.dismiss()
                                requestPaytmTxnToken()
                            }
                        }
                    }
                })
                paymentSheet?.setDismissListener {
                }
            }

            // Show payment sheet
            if (paymentSheet != null && !paymentSheet!!.isAdded) {
                // The isAdded check keeps showNow from adding the same fragment twice. The config
                // and gateway texts are refreshed on every show.
                paymentSheet?.setPaymentConfig(paymentConfig)

                paymentSheet?.setGatewayTexts(
                    app.config.mobikwikGatewayText,
                    app.config.cashFreeGatewayText
                )
                paymentSheet?.showNow(supportFragmentManager, paymentSheet?.tag)
            }
        }
    }

    /**
     * Same shape as requestCashfreeToken, answered by the 2744 reply.
     */
    private fun requestPaytmTxnToken() {
        orderId = generateOrderId()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("orderId", getOrderId())
            jsonObject.put("orderAmount", getAmount())
            jsonObject.put("orderCurrency", currency)
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
        EmitManager.emit(jsonObject, "GET_PAYTM_TXN_TOKEN")
    }

    /**
     * Handles three sources: Paytm's result, Cashfree's PaymentLauncher result and
     * DepositOptionsActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAYTM_REQUEST_CODE && data != null && data.hasExtra("response")) {
            val strJsonResponse = data.getStringExtra("response")
            // Only a non-empty response containing "STATUS" is processed. Anything else is ignored
            // without a loader or event.
            if ((strJsonResponse?.length ?: 0) > 0 && strJsonResponse!!.contains("STATUS")) {
                // The parsed root must be a JsonObject; any other shape makes this cast throw.
                val obj = JsonParser.parseString(strJsonResponse) as JsonObject
                // RESPCODE 1 is logged as success. Any other code, or a missing one, is logged as
                // failure.
                if (obj.has("RESPCODE")) {
                    val respCode = obj.get("RESPCODE").getAsInt()
                    if (respCode == 1) {
                        val eventData: MutableMap<String, Any> = HashMap()
                        eventData["uid"] = PreferenceManagerApp.get_id()
                        eventData["packageName"] = "in.crush.chocogold"
                        eventData["date"] = TimeUtils.getCurrentTime()
                        eventData["t"] = "paytm_gateway"
                        val mixpanelApiEvent = "EVENT_ADD_MONEY_SUCCESS"
                        AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(mixpanelApiEvent, eventData)
                        AnalyticsManager.getInstance().trackEvent(mixpanelApiEvent)

                    } else {

                        val eventData: MutableMap<String, Any> = HashMap()
                        eventData["uid"] = PreferenceManagerApp.get_id()
                        eventData["packageName"] = "in.crush.chocogold"
                        eventData["date"] = TimeUtils.getCurrentTime()
                        eventData["t"] = "paytm_gateway"

                        val mixpanelApiEvent = "EVENT_ADD_MONEY_FAILURE"
                        AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(mixpanelApiEvent, eventData)
                        AnalyticsManager.getInstance().trackEvent(mixpanelApiEvent)

                    }
                } else {
                    val eventData: MutableMap<String, Any> = HashMap()
                    eventData["uid"] = PreferenceManagerApp.get_id()
                    eventData["packageName"] = "in.crush.chocogold"
                    eventData["date"] = TimeUtils.getCurrentTime()
                    eventData["t"] = "paytm_gateway"
                    val mixpanelApiEvent = "EVENT_ADD_MONEY_FAILURE"
                    AnalyticsManager.getInstance().getTracker(this@DepositActivity).pushEvent(mixpanelApiEvent, eventData)
                    AnalyticsManager.getInstance().trackEvent(mixpanelApiEvent)
                }

                // In every case the raw response goes to the Paytm server hook, which decides the
                // real outcome.
                showLoader(getString(R.string.please_wait), true)
                confirmPayment(
                    ApiEndpoints.getPaytmServerHookUrl(),
                    GsonInstrumentation.toJson(Gson(), obj)
                )

            }
        } else if (requestCode == PaymentLauncher.REQUEST_CODE && data != null && data.extras != null) {
            // Add Order id
            if (!data.hasExtra("orderId")) {
                // The stored orderId is added only when the gateway did not return one, so the
                // server confirmation can match the order.
                data.putExtra("orderId", orderId)
            }
            // Handle response from cashfree
            handleGatewayResponse(data.extras ?: Bundle())
        } else if (requestCode == OPTIONS_REQUEST_CODE) {
            // A successful deposit on the options screen closes this screen too. Other result
            // codes keep it open.
            if (resultCode == Activity.RESULT_OK) {
                onBackPressed()
            }
        }
    }
}
