package unnamed;

/** Told when the signed-in user's details (balance, name ...) have been fetched again. */
public interface UserDetailsListener {
    void onUserDetailsUpdated();
}
