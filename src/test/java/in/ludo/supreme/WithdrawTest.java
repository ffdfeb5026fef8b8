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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 14: withdraw winnings to Paytm (the phone), a UPI id or a bank account, under the KYC rules of
 * the config; adding the UPI id and the bank account on their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private GameServer server;
    private JsonObject data;
    private JsonObject config;
    private JsonObject user;

    /** Signs in on the data file with the change and opens the wallet's withdraw screen. */
    private WithdrawAmountActivity openWithdraw(Consumer<JsonObject> change) throws Exception {
        MoneyFlows.reset();
        data = MoneyFlows.data(change);
        config = data.getAsJsonObject("config").getAsJsonObject("remoteConfig");
        user = data.getAsJsonObject("user");
        server = new GameServer(MoneyFlows.write(data));
        AppDriver.bindServices();
        WithdrawAmountActivity withdraw = MoneyFlows.tapThrough(MoneyFlows.openWallet(), R.id.withdrawText, WithdrawAmountActivity.class);
        Dialog nudge = AppDriver.dialog();
        if (nudge != null) {
            nudge.dismiss();
        }
        return withdraw;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Types the amount, taps Withdraw and OK in the confirmation: the confirmation's texts. */
    private List<String> withdraw(Activity screen, int amount) {
        type(screen.getWindow().getDecorView(), R.id.amountInput, String.valueOf(amount));
        screen.findViewById(R.id.withdrawButton).performClick();
        Dialog confirm = AppDriver.dialog();
        assertNotNull("a confirmation opens", confirm);
        List<String> texts = MoneyFlows.texts(confirm);
        AppDriver.click(confirm.getWindow().getDecorView(), screen.getString(R.string.btn_ok));
        return texts;
    }

    /** The server's reply to the withdrawal shows, and the coins left the winnings. */
    private void assertWithdrawn(int amount, String mode) throws Exception {
        String processing = data.getAsJsonObject("texts").get("withdrawProcessing").getAsString();
        assertTrue("the server takes the withdrawal", dialogWith(processing).contains(processing));
        assertEquals(user.get("actualCoins").getAsInt() - amount, MoneyFlows.user(server).get("actualCoins").getAsInt());
        JsonObject last = MoneyFlows.rest(server, "POST", "/v1.0/wallet/getPassbook").getAsJsonArray("transactions").get(0).getAsJsonObject();
        assertEquals(mode, last.get("transferMode").getAsString());
    }

    @Test
    public void withdrawToPaytm() throws Exception {
        WithdrawAmountActivity screen = openWithdraw(d -> { });
        View root = screen.getWindow().getDecorView();
        assertTrue("the main balance shows", text(root, R.id.main_balance_text).contains(user.get("actualCoins").getAsString()));
        assertTrue("the allowed range shows", text(root, R.id.amount_between_text).contains(user.get("minWithdrawal").getAsString())
                && text(root, R.id.amount_between_text).contains(user.get("maxWithdrawal").getAsString()));
        root.findViewById(R.id.phoneOptionLayout).performClick();
        int amount = user.get("minWithdrawal").getAsInt();
        String phone = MoneyFlows.user(server).get("phone").getAsString();
        assertTrue("the confirmation names the phone", withdraw(screen, amount).toString().contains(phone));
        assertWithdrawn(amount, "paytm");
    }

    @Test
    public void addAUpiIdAndWithdrawToIt() throws Exception {
        WithdrawAmountActivity screen = openWithdraw(d -> { });
        AddUpiIdActivity upi = MoneyFlows.tapThrough(screen, R.id.addUpiButton, AddUpiIdActivity.class);
        View form = upi.getWindow().getDecorView();
        type(form, R.id.upiIdInput, "asha.upi");
        upi.findViewById(R.id.submitButton).performClick();
        assertEquals("an id without @ is refused", upi.getString(R.string.invalid_upi_id), MoneyFlows.toast());
        type(form, R.id.upiIdInput, " Asha@Bank ");
        upi.findViewById(R.id.submitButton).performClick();
        String added = upi.getString(R.string.upi_details_added_successfully);
        assertTrue(dialogWith(added).contains(added));
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), upi.getString(R.string.ok));
        assertTrue("the UPI screen closes", upi.isFinishing());
        assertEquals("the server has the id, trimmed and lower case", "asha@bank", MoneyFlows.user(server).get("upiId").getAsString());

        MoneyFlows.comeBackTo(screen);
        View root = screen.getWindow().getDecorView();
        assertEquals("asha@bank", text(root, R.id.upiIdInput));
        assertTrue("UPI is chosen", root.findViewById(R.id.upiRadio).isSelected());
        assertEquals(View.GONE, root.findViewById(R.id.addUpiButton).getVisibility());
        int amount = user.get("minWithdrawal").getAsInt();
        assertTrue("the confirmation names the id", withdraw(screen, amount).toString().contains("asha@bank"));
        assertWithdrawn(amount, "upi");
    }

    @Test
    public void addABankAccountAndWithdrawToIt() throws Exception {
        WithdrawAmountActivity screen = openWithdraw(d -> { });
        AddBankAccountActivity bank = MoneyFlows.tapThrough(screen, R.id.addBankButton, AddBankAccountActivity.class);
        View form = bank.getWindow().getDecorView();
        bank.findViewById(R.id.submitButton).performClick();
        assertEquals(bank.getString(R.string.account_holder_name_required), MoneyFlows.toast());
        String ifsc = data.getAsJsonObject("banks").keySet().iterator().next() + "0001234";
        type(form, R.id.accountHolderInput, "Asha Rao");
        type(form, R.id.ifscInput, ifsc.toLowerCase());
        type(form, R.id.accountNumberInput, "123456789012");
        type(form, R.id.confirmAccountNumberInput, "123456789021");
        bank.findViewById(R.id.submitButton).performClick();
        assertEquals(bank.getString(R.string.account_numbers_do_not_match), MoneyFlows.toast());
        type(form, R.id.confirmAccountNumberInput, "123456789012");
        bank.findViewById(R.id.submitButton).performClick();
        String success = bank.getString(R.string.success);
        assertTrue(dialogWith(success).contains(success));
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), bank.getString(R.string.ok));
        assertTrue("the bank screen closes", bank.isFinishing());
        JsonObject details = MoneyFlows.user(server).getAsJsonObject("bankDetails");
        assertEquals("the server has the account, upper case", ifsc, details.get("ifscCode").getAsString());
        assertEquals("ASHA RAO", details.get("accountHolderName").getAsString());

        MoneyFlows.comeBackTo(screen);
        View root = screen.getWindow().getDecorView();
        assertTrue("the bank is chosen", root.findViewById(R.id.bankRadio).isSelected());
        assertEquals(View.GONE, root.findViewById(R.id.addBankButton).getVisibility());
        int amount = user.get("minWithdrawal").getAsInt();
        assertTrue("the confirmation names the account and bank",
                withdraw(screen, amount).toString().contains("123456789012 - " + details.get("bankName").getAsString()));
        assertWithdrawn(amount, "bank");
    }

    /** The user has the given winnings and a UPI id on file. */
    private static Consumer<JsonObject> withWinnings(int extra) {
        return d -> {
            JsonObject u = d.getAsJsonObject("user");
            int limit = d.getAsJsonObject("config").getAsJsonObject("remoteConfig").get("withdrawalLimitWithoutKyc").getAsInt();
            u.addProperty("actualCoins", limit + extra);
            u.addProperty("upiId", "asha@bank");
        };
    }

    @Test
    public void withdrawalRulesFollowTheBalanceAndKyc() throws Exception {
        String bankKycText = "Finish KYC before adding a bank";
        WithdrawAmountActivity screen = openWithdraw(withWinnings(5).andThen(d -> {
            JsonObject rc = d.getAsJsonObject("config").getAsJsonObject("remoteConfig");
            rc.addProperty("enableKycForBank", true);
            rc.addProperty("completeKycBeforeBankAccountText", bankKycText);
        }));
        View root = screen.getWindow().getDecorView();
        int balance = user.get("actualCoins").getAsInt(), min = user.get("minWithdrawal").getAsInt();
        int limit = config.get("withdrawalLimitWithoutKyc").getAsInt();

        type(root, R.id.amountInput, String.valueOf(balance + 1));
        screen.findViewById(R.id.withdrawButton).performClick();
        assertEquals("not more than the winnings", screen.getString(R.string.err_less_main_balance), MoneyFlows.toast());
        type(root, R.id.amountInput, String.valueOf(min - 1));
        screen.findViewById(R.id.withdrawButton).performClick();
        assertTrue("not less than the minimum", MoneyFlows.texts(AppDriver.dialog()).toString().contains(String.valueOf(min)));
        AppDriver.dialog().dismiss();
        type(root, R.id.upiIdInput, "asha");
        type(root, R.id.amountInput, String.valueOf(min));
        screen.findViewById(R.id.withdrawButton).performClick();
        assertEquals("the UPI id must be valid", screen.getString(R.string.toast_enter_valid_upi_id), MoneyFlows.toast());
        type(root, R.id.upiIdInput, "asha@bank");

        type(root, R.id.amountInput, String.valueOf(limit - 1));
        screen.findViewById(R.id.withdrawButton).performClick();
        assertTrue("below the KYC limit no KYC is asked", MoneyFlows.texts(AppDriver.dialog()).contains(screen.getString(R.string.confirm_title)));
        AppDriver.dialog().dismiss();
        type(root, R.id.amountInput, String.valueOf(limit));
        screen.findViewById(R.id.withdrawButton).performClick();
        Dialog sheet = AppDriver.dialog();
        assertEquals("at the limit KYC is asked", config.get("completeKycWithdrawalLimitText").getAsString(), text(sheet.getWindow().getDecorView(), R.id.kycSheetHeading));
        for (var document : config.getAsJsonArray("kycDocumentsAllowed")) {
            assertTrue(MoneyFlows.texts(sheet).toString().contains(document.getAsString()));
        }
        sheet.findViewById(R.id.kycSheetAction).performClick();
        MoneyFlows.awaitScreen(KYCActivity.class);
        assertEquals("nothing was withdrawn", balance, MoneyFlows.user(server).get("actualCoins").getAsInt());

        // With KYC needed for bank accounts, adding one leads to KYC first.
        AddBankAccountActivity bank = MoneyFlows.tapThrough(screen, R.id.addBankButton, AddBankAccountActivity.class);
        assertEquals(View.GONE, bank.findViewById(R.id.bankFormLayout).getVisibility());
        assertEquals(bankKycText, text(bank.getWindow().getDecorView(), R.id.txtCompleteKyc));
        MoneyFlows.tapThrough(bank, R.id.btnCompleteKYC, KYCActivity.class);
    }

    @Test
    public void noKycStatusYetStillShowsTheForm() throws Exception {
        WithdrawAmountActivity screen = openWithdraw(withWinnings(5).andThen(d -> d.getAsJsonObject("user").add("kycStatus", com.google.gson.JsonNull.INSTANCE)));
        View root = screen.getWindow().getDecorView();
        assertEquals("the form shows", View.VISIBLE, root.findViewById(R.id.optionsLayout).getVisibility());
        int amount = user.get("minWithdrawal").getAsInt();
        assertTrue(withdraw(screen, amount).toString().contains("asha@bank"));
        assertWithdrawn(amount, "upi");
    }

    @Test
    public void noKycStatusAtTheKycCountStillOpens() throws Exception {
        WithdrawAmountActivity screen = openWithdraw(withWinnings(5).andThen(d -> {
            JsonObject u = d.getAsJsonObject("user");
            u.add("kycStatus", com.google.gson.JsonNull.INSTANCE);
            u.add("withdrawalCount", d.getAsJsonObject("config").getAsJsonObject("remoteConfig").get("withdrawalCountForKyc"));
        }));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.optionsLayout).getVisibility());
    }

    @Test
    public void kycIsAskedForAtTheKycWithdrawalCount() throws Exception {
        WithdrawAmountActivity screen = openWithdraw(d -> d.getAsJsonObject("user").add("withdrawalCount",
                d.getAsJsonObject("config").getAsJsonObject("remoteConfig").get("withdrawalCountForKyc")));
        View root = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.kycPromptLayout).getVisibility());
        assertEquals("the form gives way", View.GONE, root.findViewById(R.id.optionsLayout).getVisibility());
        for (var document : config.getAsJsonArray("kycDocumentsAllowed")) {
            assertNotNull(AppDriver.find(root.findViewById(R.id.kycDocumentsListLayout), "\u2022 " + document.getAsString()));
        }
        MoneyFlows.tapThrough(screen, R.id.goToKycButton, KYCActivity.class);
    }

    @Test
    public void approvedKycLiftsTheKycRules() throws Exception {
        WithdrawAmountActivity screen = openWithdraw(withWinnings(5).andThen(d -> {
            JsonObject u = d.getAsJsonObject("user");
            u.add("withdrawalCount", d.getAsJsonObject("config").getAsJsonObject("remoteConfig").get("withdrawalCountForKyc"));
            u.getAsJsonObject("kycStatus").addProperty("status", "APPROVED");
        }));
        View root = screen.getWindow().getDecorView();
        assertEquals("the form shows at the KYC count", View.VISIBLE, root.findViewById(R.id.optionsLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.kycNote).getVisibility());
        int limit = config.get("withdrawalLimitWithoutKyc").getAsInt();
        assertTrue(withdraw(screen, limit).toString().contains("asha@bank"));
        assertWithdrawn(limit, "upi");
    }
}
