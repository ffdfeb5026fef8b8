package unnamed;

/**
 * The texts that explain each kind of coin on the wallet screen (GET_COINS_INFO): winnings that can
 * be withdrawn (actual), deposits (added) and bonus coins.
 */
public class CoinsInfo {
    public String actualCoinsInfo;
    public String addedCoinsInfo;
    public String bonusCoinsInfo;
}
