package unnamed;

/**
 * The user's address as resolved from the device location: state, district, country and the full
 * address line. The server checks the state before paid tournaments (SET_USER_ADDRESS).
 */
public final class UserAddress {
    private final String state;
    private final String district;
    private final String country;
    private final String rawAddress;

    public UserAddress(String state, String district, String country, String rawAddress) {
        this.state = state;
        this.district = district;
        this.country = country;
        this.rawAddress = rawAddress;
    }

    public String getState() {
        return state;
    }

    public String getDistrict() {
        return district;
    }

    public String getCountry() {
        return country;
    }

    public String getRawAddress() {
        return rawAddress;
    }
}
