package unnamed;

import java.util.ArrayList;

/**
 * The reply to GET_BANNERS (dashboard) and GET_WALLET_BANNERS (wallet): the banners to show in
 * turn, each with its image and the CTA a tap runs.
 */
public class BannerResponse {
    public boolean success;
    public String error;
    public ArrayList<BannerItem> banners;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<BannerItem> getBanners() {
        return banners;
    }
}
