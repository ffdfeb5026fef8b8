package in.ludo.supreme;

import static in.ludo.supreme.MoneyFlows.dialogWith;
import static in.ludo.supreme.MoneyFlows.text;
import static in.ludo.supreme.MoneyFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12, add money: from the wallet's Add money, the amount (typed or from the quick options), a
 * coupon through CouponDialog, the gateway choice, the payment through the gateway stand-ins (which
 * never take money) and the confirmation the server gives, which is always unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {
    private GameServer server;
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        start(d -> { });
    }

    /** (Re)starts the stand-in on the data file with the given change. */
    private void start(Consumer<JsonObject> change) throws Exception {
        if (server != null) {
            server.close();
        }
        MoneyFlows.reset();
        data = MoneyFlows.data(change);
        server = new GameServer(MoneyFlows.write(data));
        AppDriver.bindServices();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Signs in, opens the wallet and its Add money: the deposit screen with its coupons in. */
    private Activity openDeposit() {
        Activity deposit = MoneyFlows.tapThrough(MoneyFlows.openWallet(), R.id.addMoneyText, DepositActivity.class);
        int first = data.getAsJsonObject("coupons").getAsJsonArray("qo").get(0).getAsInt();
        assertTrue("the quick options arrive", AppDriver.waitFor(() -> text(deposit.getWindow().getDecorView(), R.id.tv_op1).equals("+ ₹" + first), 8000));
        return deposit;
    }

    /** Opens the coupon dialog from "Have a code?", types the code and submits it. */
    private Dialog submitCoupon(Activity deposit, String code) {
        deposit.findViewById(R.id.tv_apply).performClick();
        Dialog dialog = AppDriver.dialog();
        assertNotNull("the coupon dialog opens", dialog);
        type(dialog.getWindow().getDecorView(), R.id.et_cc, code);
        dialog.findViewById(R.id.tv_submit).performClick();
        AppDriver.run(1500);
        return dialog;
    }

    /** Taps Add money and picks a gateway row in the sheet that opens. */
    private void pay(Activity deposit, int gateway) {
        deposit.findViewById(R.id.btn_add_money).performClick();
        AppDriver.waitFor(() -> AppDriver.dialog() != null && AppDriver.dialog().findViewById(gateway) != null, 8000);
        assertNotNull("the gateway sheet opens", AppDriver.dialog());
        AppDriver.dialog().findViewById(gateway).performClick();
        AppDriver.run(1500);
    }

    @Test
    public void addMoneyWithCouponThroughCashfreeEndsUnpaid() throws Exception {
        Activity deposit = openDeposit();
        View root = deposit.getWindow().getDecorView();
        JsonObject coupon = data.getAsJsonObject("coupons").getAsJsonArray("cd").get(0).getAsJsonObject();
        int amount = coupon.get("minAmount").getAsInt();
        type(root, R.id.et_amount, String.valueOf(amount));

        Dialog couponDialog = submitCoupon(deposit, coupon.get("code").getAsString());
        assertTrue("the applied coupon shows its code and description", text(root, R.id.tv_cc_info).contains(coupon.get("code").getAsString())
                && text(root, R.id.tv_cc_info).contains(coupon.get("description").getAsString()));
        assertTrue("the coupon dialog closes", !couponDialog.isShowing());

        pay(deposit, R.id.gateway_cashfree);
        Activity checkout = MoneyFlows.answer(deposit);
        assertEquals("the Cashfree checkout (stand-in) is the payment page", "CFPaymentActivity", checkout.getClass().getSimpleName());

        String error = data.getAsJsonObject("payment").getAsJsonObject("failure").get("error").getAsString();
        List<String> result = dialogWith(error);
        assertTrue("the confirmation says the payment failed: " + result, result.contains(error));
        JsonObject payment = lastPayment();
        assertEquals("cashfree", payment.get("gateway").getAsString());
        assertEquals("FAILED", payment.get("status").getAsString());
        assertTrue("the order carries the coupon", payment.getAsJsonObject("details").get("orderId").getAsString().endsWith("-" + coupon.get("cid").getAsString()));
        assertEquals("no coins were added", data.getAsJsonObject("user").get("addedCoins").getAsInt(), MoneyFlows.user(server).get("addedCoins").getAsInt());
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), deposit.getString(R.string.txt_done));
        assertTrue("Done closes the deposit screen", deposit.isFinishing());
    }

    @Test
    public void aClearedCouponStaysOutOfTheOrder() throws Exception {
        Activity deposit = openDeposit();
        View root = deposit.getWindow().getDecorView();
        JsonObject coupon = data.getAsJsonObject("coupons").getAsJsonArray("cd").get(0).getAsJsonObject();
        type(root, R.id.et_amount, String.valueOf(coupon.get("minAmount").getAsInt()));
        submitCoupon(deposit, coupon.get("code").getAsString());
        assertTrue("the coupon is applied", text(root, R.id.tv_cc_info).contains(coupon.get("code").getAsString()));
        deposit.findViewById(R.id.btn_clear).performClick();
        assertEquals(deposit.getString(R.string.applyCoupons), text(root, R.id.tv_cc_info));

        pay(deposit, R.id.gateway_cashfree);
        MoneyFlows.answer(deposit);
        String error = data.getAsJsonObject("payment").getAsJsonObject("failure").get("error").getAsString();
        dialogWith(error);
        assertFalse("the cleared coupon is not in the order", lastPayment().getAsJsonObject("details").get("orderId").getAsString().endsWith("-" + coupon.get("cid").getAsString()));
    }

    @Test
    public void couponRules() {
        Activity deposit = openDeposit();
        View root = deposit.getWindow().getDecorView();
        JsonObject coupon = data.getAsJsonObject("coupons").getAsJsonArray("cd").get(0).getAsJsonObject();
        String code = coupon.get("code").getAsString();
        int min = coupon.get("minAmount").getAsInt();
        JsonObject texts = data.getAsJsonObject("texts");

        Dialog dialog = submitCoupon(deposit, code);
        assertEquals("a coupon needs an amount first", deposit.getString(R.string.coupons_min_amount_validation), text(dialog.getWindow().getDecorView(), R.id.tv_error_cc));
        dialog.dismiss();
        type(root, R.id.et_amount, String.valueOf(min));
        dialog = submitCoupon(deposit, code.toLowerCase());
        assertEquals("codes are upper case", deposit.getString(R.string.coupons_code_invalid), text(dialog.getWindow().getDecorView(), R.id.tv_error_cc));
        dialog.dismiss();
        dialog = submitCoupon(deposit, "ZZ" + code);
        assertEquals("the server knows no such coupon", texts.get("invalidCoupon").getAsString(), text(dialog.getWindow().getDecorView(), R.id.tv_error_cc));
        dialog.dismiss();
        type(root, R.id.et_amount, String.valueOf(min - 1));
        dialog = submitCoupon(deposit, code);
        assertEquals("below the coupon's minimum", texts.get("couponMinAmount").getAsString(), text(dialog.getWindow().getDecorView(), R.id.tv_error_cc));
        assertEquals(deposit.getString(R.string.applyCoupons), text(root, R.id.tv_cc_info));
        dialog.dismiss();

        // The coupon card's details open CouponDialog with the coupon; its Apply applies it.
        type(root, R.id.et_amount, String.valueOf(min));
        AppDriver.run(500);
        View card = AppDriver.find(root, code);
        assertNotNull("the coupon card shows the code", card);
        ((View) card.getParent()).findViewById(R.id.tv_coupon_details).performClick();
        dialog = AppDriver.dialog();
        assertTrue("the details show the coupon: " + MoneyFlows.texts(dialog), MoneyFlows.texts(dialog).contains(coupon.get("subHeading").getAsString()));
        dialog.findViewById(R.id.tv_apply).performClick();
        AppDriver.run(1500);
        assertTrue("the coupon is applied", text(root, R.id.tv_cc_info).contains(code));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_clear).getVisibility());
        type(root, R.id.et_amount, String.valueOf(min + 1));
        assertEquals("a new amount drops the coupon", deposit.getString(R.string.applyCoupons), text(root, R.id.tv_cc_info));
        assertEquals(View.GONE, root.findViewById(R.id.btn_clear).getVisibility());
    }

    @Test
    public void amountRules() {
        Activity deposit = openDeposit();
        View root = deposit.getWindow().getDecorView();
        JsonObject coupons = data.getAsJsonObject("coupons");
        int quick = coupons.getAsJsonArray("qo").get(0).getAsInt();
        int max = data.getAsJsonObject("config").getAsJsonObject("paymentConfig").get("maxDepositLimit").getAsInt();
        String threshold = coupons.getAsJsonObject("sug").keySet().iterator().next();

        deposit.findViewById(R.id.btn_add_money).performClick();
        assertEquals("no amount", deposit.getString(R.string.error_amount_field_empty), text(root, R.id.tv_tip));
        root.findViewById(R.id.tv_op1).performClick();
        root.findViewById(R.id.tv_op1).performClick();
        assertEquals("quick options add up", String.valueOf(2 * quick), text(root, R.id.et_amount));
        type(root, R.id.et_amount, String.valueOf(Integer.parseInt(threshold) - 1));
        assertEquals("the tip names the bonus of the next step up", coupons.getAsJsonObject("sug").get(threshold).getAsString(), text(root, R.id.tv_tip));
        type(root, R.id.et_amount, String.valueOf(max + 1));
        deposit.findViewById(R.id.btn_add_money).performClick();
        AppDriver.run(500);
        assertEquals("above the deposit limit", deposit.getString(R.string.error_amount_field_empty), text(root, R.id.tv_tip));
        assertTrue("no gateway is offered", AppDriver.dialog() == null || AppDriver.dialog().findViewById(R.id.gateway_cashfree) == null);
        type(root, R.id.et_amount, String.valueOf(max));
        deposit.findViewById(R.id.btn_add_money).performClick();
        assertTrue("the limit itself is allowed", AppDriver.waitFor(() -> AppDriver.dialog() != null && AppDriver.dialog().findViewById(R.id.gateway_cashfree) != null, 8000));
    }

    @Test
    public void otherGatewaysEndUnpaidToo() throws Exception {
        Activity deposit = openDeposit();
        type(deposit.getWindow().getDecorView(), R.id.et_amount, String.valueOf(data.getAsJsonObject("coupons").getAsJsonArray("qo").get(0).getAsInt()));
        String error = data.getAsJsonObject("payment").getAsJsonObject("failure").get("error").getAsString();

        pay(deposit, R.id.gateway_paytm);
        assertTrue("Paytm: the confirmation says the payment failed", dialogWith(error).contains(error));
        assertEquals("paytm", lastPayment().get("gateway").getAsString());
        AppDriver.dialog().dismiss();

        pay(deposit, R.id.gateway_mobikwik);
        String notAdded = deposit.getString(R.string.text_error_coins_not_added);
        assertTrue("Mobikwik: the server's payment event says no coins were added", dialogWith(notAdded).contains(notAdded));
        assertEquals("mobikwik", lastPayment().get("gateway").getAsString());
        AppDriver.dialog().dismiss();

        pay(deposit, R.id.gateway_upi);
        String noUpi = deposit.getString(R.string.err_no_payment_gateway);
        assertTrue("UPI: this host has no UPI app", dialogWith(noUpi).contains(noUpi));
        assertEquals("no coins were added", data.getAsJsonObject("user").get("addedCoins").getAsInt(), MoneyFlows.user(server).get("addedCoins").getAsInt());
    }

    private JsonObject lastPayment() throws Exception {
        return MoneyFlows.rest(server, "POST", "/v1.0/wallet/getPassbook").getAsJsonArray("transactions").get(0).getAsJsonObject();
    }

    @Test
    public void paymentsTurnedOffShowTheServersMessage() throws Exception {
        String message = "Payments are paused";
        start(d -> {
            JsonObject availability = d.getAsJsonObject("payment").getAsJsonObject("availability");
            availability.addProperty("isAvailable", false);
            availability.addProperty("message", message);
        });
        Activity deposit = openDeposit();
        type(deposit.getWindow().getDecorView(), R.id.et_amount, "100");
        deposit.findViewById(R.id.btn_add_money).performClick();
        assertTrue(dialogWith(message).contains(message));
        assertTrue("no gateway is offered", AppDriver.dialog().findViewById(R.id.gateway_cashfree) == null);
    }

    @Test
    public void juspayOptionsScreenEndsUnpaid() throws Exception {
        start(d -> d.getAsJsonObject("config").getAsJsonObject("remoteConfig").addProperty("juspayEnabled", true));
        Activity deposit = openDeposit();
        type(deposit.getWindow().getDecorView(), R.id.et_amount, "100");
        Activity options = MoneyFlows.tapThrough(deposit, R.id.btn_add_money, DepositOptionsActivity.class);
        View root = options.getWindow().getDecorView();
        JsonObject netbanking = null;
        for (var instrument : data.getAsJsonObject("payment").getAsJsonObject("juspay").getAsJsonArray("paymentInstruments")) {
            assertNotNull("each instrument is listed", AppDriver.find(root, instrument.getAsJsonObject().get("title").getAsString()));
            if (instrument.getAsJsonObject().get("type").getAsString().equals("netbanking")) {
                netbanking = instrument.getAsJsonObject();
            }
        }
        tapRow(root, netbanking.get("title").getAsString());
        tapRow(root, netbanking.getAsJsonArray("options").get(0).getAsJsonObject().get("name").getAsString());
        String error = data.getAsJsonObject("payment").getAsJsonObject("failure").get("error").getAsString();
        assertTrue("the confirmation says the payment failed", dialogWith(error).contains(error));
        assertEquals("juspay", lastPayment().get("gateway").getAsString());
    }

    /** Taps the row that shows the text, as a finger on it would. */
    private static void tapRow(View root, String text) {
        View view = AppDriver.find(root, text);
        assertNotNull(text + " is shown", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.run(1000);
    }
}
