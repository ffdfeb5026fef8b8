package unnamed;

/**
 * One lobby filter from the config: the code sent with the tournament list request, the name
 * shown, and its type (QUICK_FILTER for the chips above the list). Whether it is selected is kept
 * on the device only.
 */
public final class FilterItem {
    public static final String QUICK_FILTER = "QUICK";

    public String code;
    public String name;
    public String type;
    private transient boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
