package in.ludo.supreme;

/**
 * The wallet screen that the dashboard, the lobby, notifications and server CTAs open: the user's
 * balances, banners, add money, withdraw (after phone verification), refer and the transaction
 * history. All of it is {@link BaseWalletActivity}; an "initiated_from" extra is reported to
 * analytics.
 */
public class WalletActivity extends BaseWalletActivity {
}
