package unnamed;

/**
 * The GET_COINS_INFO reply (what 2603): {"success", "coinsInfo": {...}}.
 */
public class CoinsInfoResponse extends BaseModel {
    public CoinsInfo coinsInfo;

    public CoinsInfo getCoinsInfo() {
        return coinsInfo;
    }
}
