package in.ludo.supreme;

import static in.ludo.supreme.MoneyFlows.text;
import static in.ludo.supreme.MoneyFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ConfigUtils;

/**
 * Job 13, the wallet: the balances the server holds, the wallet banners, the coin info, and the
 * ways on: add money, withdraw (behind phone verification), refer and the transaction history.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private GameServer server;
    private JsonObject data;

    private Activity openWallet(Consumer<JsonObject> change) throws Exception {
        MoneyFlows.reset();
        data = MoneyFlows.data(change);
        server = new GameServer(MoneyFlows.write(data));
        AppDriver.bindServices();
        return MoneyFlows.openWallet();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void walletShowsTheBalancesAndLeadsOn() throws Exception {
        Activity wallet = openWallet(d -> { });
        View root = wallet.getWindow().getDecorView();
        JsonObject user = data.getAsJsonObject("user");
        int actual = user.get("actualCoins").getAsInt(), added = user.get("addedCoins").getAsInt(), bonus = user.get("bonusCoins").getAsInt();
        boolean bare = ConfigUtils.isRestricted(wallet);
        assertEquals("the total", ConfigUtils.formatCoins(actual + added + bonus, bare), text(root, R.id.totalCoinsText));
        assertEquals(ConfigUtils.formatCoins(actual, bare), text(root, R.id.actualCoinsText));
        assertEquals(ConfigUtils.formatCoins(added, bare), text(root, R.id.addedCoinsText));
        assertTrue("bonus coins show", text(root, R.id.bonusCoinsText).endsWith(String.valueOf(bonus)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.bonusLayout).getVisibility());
        assertEquals("the banners", View.VISIBLE, root.findViewById(R.id.bannerContainer).getVisibility());
        assertEquals(data.getAsJsonArray("walletBanners").size(), ((ViewPager2) root.findViewById(R.id.bannerPager)).getAdapter().getItemCount());

        root.findViewById(R.id.actualCoinsInfoText).performClick();
        Dialog info = AppDriver.dialog();
        assertNotNull("the coin info opens", info);
        assertTrue("it explains winnings", MoneyFlows.texts(info).contains(data.getAsJsonObject("coinsInfo").get("actualCoinsInfo").getAsString()));
        info.dismiss();

        MoneyFlows.tapThrough(wallet, R.id.referralText, ActivityReferral.class);
        MoneyFlows.tapThrough(wallet, R.id.addMoneyText, DepositActivity.class);
        Activity history = MoneyFlows.tapThrough(wallet, R.id.transactionHistoryLayout, ActivityTransactionHistory.class);
        RecyclerView list = history.findViewById(R.id.transactionsList);
        AppDriver.waitFor(() -> list.getChildCount() > 0, 5000);
        for (JsonElement t : data.getAsJsonArray("transactions")) {
            assertNotNull("the history lists " + t, AppDriver.find(list, t.getAsJsonObject().get("status").getAsString()));
            assertNotNull(AppDriver.find(list, t.getAsJsonObject().get("type").getAsString()));
        }
    }

    @Test
    public void withdrawAsksForAVerifiedPhoneFirst() throws Exception {
        Activity wallet = openWallet(d -> { });
        // A user who signed in by Google or Facebook has no phone on file. This host signs in by
        // phone only, so the details the app holds are given no phone, as theirs would be.
        ((PreferenceManagerApp) wallet.getApplication()).userData.getUserDetail().setPhone("");
        wallet.findViewById(R.id.withdrawText).performClick();
        Dialog verify = AppDriver.dialog();
        assertNotNull("the phone verification opens", verify);
        View root = verify.getWindow().getDecorView();
        assertEquals("the withdraw screen waits", null, MoneyFlows.started(WithdrawAmountActivity.class));

        type(root, R.id.phoneVerifyNumber, "12345");
        root.findViewById(R.id.phoneVerifyAction).performClick();
        assertEquals(wallet.getString(R.string.enter_valid_number), text(root, R.id.phoneVerifyStatus));
        String phone = "9123456780";
        type(root, R.id.phoneVerifyNumber, phone);
        root.findViewById(R.id.phoneVerifyAction).performClick();
        JsonObject texts = data.getAsJsonObject("texts");
        assertTrue("the OTP is sent", AppDriver.waitFor(() -> text(root, R.id.phoneVerifyStatus).equals(texts.get("otpSent").getAsString()), 5000));
        assertEquals(View.VISIBLE, root.findViewById(R.id.phoneVerifyOtp).getVisibility());

        type(root, R.id.phoneVerifyOtp, "0" + data.getAsJsonObject("login").get("otp").getAsString());
        root.findViewById(R.id.phoneVerifyAction).performClick();
        assertTrue("a wrong OTP is refused", AppDriver.waitFor(() -> text(root, R.id.phoneVerifyStatus).equals(texts.get("invalidOtp").getAsString()), 5000));
        assertTrue(verify.isShowing());

        type(root, R.id.phoneVerifyOtp, data.getAsJsonObject("login").get("otp").getAsString());
        root.findViewById(R.id.phoneVerifyAction).performClick();
        MoneyFlows.awaitScreen(WithdrawAmountActivity.class);
        assertFalse(verify.isShowing());
        assertEquals("the server has the phone", "+91" + phone, MoneyFlows.user(server).get("phone").getAsString());
    }

    @Test
    public void depositsTurnedOffHideAddMoney() throws Exception {
        Activity wallet = openWallet(d -> d.getAsJsonObject("config").getAsJsonObject("remoteConfig").addProperty("depositEnabled", false));
        assertEquals(View.GONE, wallet.findViewById(R.id.addMoneyText).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.addMoneyLayout).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.withdrawText).getVisibility());
    }
}
