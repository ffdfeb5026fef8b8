package unnamed;

/**
 * A deposit coupon as the server lists it (GET_COUPONS) and confirms it (VALIDATE_COUPON): its id
 * and code, the texts the deposit screen and the coupon dialog show (description, subHeading, and
 * info in HTML), and whether it is applied to the current deposit. The applied mark is the app's;
 * it travels with the coupon to the payment options screen.
 */
public class Coupon {
    private Long cid;
    private String code;
    private String description;
    private String subHeading;
    private String info;
    private boolean applied;

    public Long getCid() {
        return cid;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSubHeading() {
        return subHeading;
    }

    public String getInfo() {
        return info;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}
