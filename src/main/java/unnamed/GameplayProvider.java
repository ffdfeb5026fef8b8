package unnamed;

/**
 * A tournament that names the gameplay server its table runs on: the socket URL, and the server
 * index and address hint (-1 and null when the server sent none).
 */
public interface GameplayProvider {
    String getGamePlaySocketUrl();

    int getNg_idx();

    String getNg_ipx();
}
