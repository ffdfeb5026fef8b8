/*
 * Contract for passing gameplay settings and socket request JSON from Java to the game layer, and
 * for asking for a connection retry.
 */
package in.ludo.supreme;

public interface GameplayUnityListener {
    void setGamePlayParams(String white, int JackFoot, int Capture, String Passcode, boolean Teleport, boolean Vedaswala, boolean Flash, int Shuffle);

    void javaToUnityGamePlaySocketEvent(int gameType, String jsonRequest);

    void ConnectionRetry(boolean isInGame);

}
