package unnamed;

/**
 * A card the user saved with Juspay, as the order reply lists it ("cards"): its masked number, its
 * brand and the token a payment with it sends instead of the number.
 */
public class SavedCard {
    private String card_number;
    private String card_brand;
    private String card_token;

    public String getCard_number() {
        return card_number;
    }

    public String getCard_brand() {
        return card_brand;
    }

    public String getCard_token() {
        return card_token;
    }
}
