package unnamed;

/**
 * Told by a socket client how its connection goes: connected, authenticated (the server took the
 * login), or failed for good after the reconnect attempts ran out. Screens set it before they
 * connect a gameplay socket, to open the game once it is authenticated.
 */
public interface ConnectionListener {
    void onConnected();

    void onConnectionFailed();

    void onAuthenticated();
}
