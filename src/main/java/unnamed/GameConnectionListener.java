package unnamed;

/**
 * A screen that opens a game table on the gameplay socket the session holds: GameLauncher calls it
 * once a paid table is confirmed, to join (true) or create (false) the table.
 */
public interface GameConnectionListener {
    void connectToGame(boolean isJoin);
}
