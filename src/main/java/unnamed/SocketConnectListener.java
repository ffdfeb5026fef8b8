package unnamed;

/**
 * Told each time the gameplay socket (re)connects; the gameplay service uses it to send the join
 * event again while the table info is still missing.
 */
public interface SocketConnectListener {
    void onSocketConnect();
}
