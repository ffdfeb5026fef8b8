package unnamed;

/**
 * A screen that shows the user's coins. The registries (ActivityTracker, ConnectivityMonitor) hold
 * it weakly while it is in front and tell it when to repaint the coins from the user details
 * (refreshWalletCoins, which reaches onRefresh unless the screen overrides it) and when the network
 * comes or goes. Each screen implements the callbacks it needs.
 */
public interface WalletListener {
    /** Repaint the coins from the latest user details. */
    default void refreshWalletCoins() {
        onRefresh();
    }

    /** Same as {@link #refreshWalletCoins()}, under the name the wallet screen implements. */
    default void onRefresh() {
    }

    /** The device's network came (true) or went (false). */
    default void onNetworkStateChanged(boolean connected) {
    }
}
