package unnamed;

import io.socket.client.Socket;

/**
 * The state of one socket client's connection: its socket.io socket, whether a connection is
 * active or being made, whether the login (SP) reply is still awaited, and when the socket was
 * built.
 */
public class SocketState {
    /** How long a socket may wait for the SP reply before a new connect replaces it, in ms. */
    private static final long STALE_AFTER_MS = 5000L;

    private volatile Socket socket;
    private volatile boolean active;
    private volatile boolean awaitingSp;
    private volatile long createdAt;

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAwaitingSp() {
        return awaitingSp;
    }

    public void setAwaitingSp(boolean awaitingSp) {
        this.awaitingSp = awaitingSp;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /** True once the socket was built more than 5 s ago. */
    public boolean isStale() {
        return System.currentTimeMillis() - createdAt > STALE_AFTER_MS;
    }
}
