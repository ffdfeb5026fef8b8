package unnamed;

/**
 * What a socket client does on the socket.io connection events. The clients attach these to the
 * socket they build; onConnect gets the login data the connection was opened with.
 */
public interface SocketEventListener {
    void onConnect(String event, Object... args);

    void onConnectTimeout(Object... args);

    void onDisconnect(Object... args);

    void onConnectError(Object... args);

    void onPong(Object... args);

    void onError(Object... args);
}
