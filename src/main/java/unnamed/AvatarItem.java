package unnamed;

/**
 * One avatar of the avatar grid: its id, picture, price, whether the user bought it and whether it
 * is the one in use. Ordered for the grid: the one in use first, then those the user may apply
 * (bought or free), then by price.
 */
public class AvatarItem implements Comparable<AvatarItem> {
    private String avatarId;
    private String avatarPath;
    private long avatarPrice;
    /** 1 when the user bought it. */
    private int isPurchased;
    private boolean selected;

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public long getAvatarPrice() {
        return avatarPrice;
    }

    public void setAvatarPrice(long avatarPrice) {
        this.avatarPrice = avatarPrice;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean isApplicable() {
        return avatarPrice == 0 || isPurchased == 1;
    }

    @Override
    public int compareTo(AvatarItem other) {
        if (selected != other.selected) {
            return selected ? -1 : 1;
        }
        if (isApplicable() != other.isApplicable()) {
            return isApplicable() ? -1 : 1;
        }
        return Long.compare(avatarPrice, other.avatarPrice);
    }
}
