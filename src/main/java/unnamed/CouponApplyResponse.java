package unnamed;

/**
 * The reply to VALIDATE_COUPON: on success the coupon as it applies to the amount sent.
 */
public class CouponApplyResponse extends BaseState {
    private Coupon couponDetail;

    public Coupon getCouponDetail() {
        return couponDetail;
    }
}
