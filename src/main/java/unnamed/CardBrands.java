package unnamed;

import java.util.Locale;

import in.ludo.supreme.R;

/**
 * Card brands as the payment screens show them: each brand's icon, its name as the app stores it
 * in an option's logo (fromBrand reads it back), and the smallest CVV it takes as a number (three
 * digits: 100, four for American Express: 1000). A brand the app doesn't know is OTHER.
 */
public enum CardBrands {
    VISA(R.drawable.card_visa, "VISA", 100),
    MASTERCARD(R.drawable.card_mastercard, "MASTERCARD", 100),
    RUPAY(R.drawable.card_rupay, "RUPAY", 100),
    AMEX(R.drawable.card_amex, "AMEX", 1000),
    OTHER(R.drawable.card_other, "CARD", 100);

    public final int icon;
    public final String logo;
    private final int minCvv;

    CardBrands(int icon, String logo, int minCvv) {
        this.icon = icon;
        this.logo = logo;
        this.minCvv = minCvv;
    }

    /** The brand a brand name (VISA, MasterCard, RUPAY, AMEX, American Express ...) stands for. */
    public static CardBrands fromBrand(String brand) {
        String name = brand == null ? "" : brand.toUpperCase(Locale.ROOT).replace(" ", "");
        if (name.contains("VISA")) {
            return VISA;
        } else if (name.contains("MASTER")) {
            return MASTERCARD;
        } else if (name.contains("RUPAY")) {
            return RUPAY;
        } else if (name.contains("AMEX") || name.contains("AMERICANEXPRESS")) {
            return AMEX;
        }
        return OTHER;
    }

    public static int getMinCvv(String brand) {
        return fromBrand(brand).minCvv;
    }
}
