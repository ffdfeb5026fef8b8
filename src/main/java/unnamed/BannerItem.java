package unnamed;

/**
 * A banner the config places among the lobby's tournaments: its code (for analytics), a GIF or an
 * image URL, the list position it goes to, and the CTA a tap runs.
 */
public final class BannerItem {
    public String code;
    public String imageUrl;
    public String gifUrl;
    public int placementIndex;
    public CtaData cta;

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getPlacementIndex() {
        return placementIndex;
    }

    public CtaData getCta() {
        return cta;
    }
}
