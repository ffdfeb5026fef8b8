package in.ludo.supreme.utils;

/**
 * A socket.io error event, reported with the state of the network at that moment.
 */
public class SocketException extends Exception {
    public SocketException(String message) {
        super(message);
    }
}
