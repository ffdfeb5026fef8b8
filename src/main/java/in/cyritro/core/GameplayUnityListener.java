/*
 * Declares four callbacks for a game's socket response, gameplay parameters, a connection-retry
 * flag and a skew update.
 */
package in.cyritro.core;

public interface GameplayUnityListener {
    void javaToUnityGamePlaySocketEvent(int gameId, String gameResponse);

    void setGamePlayParams(String arg1, int arg2, int arg3, String id, boolean arg5, boolean arg6, boolean arg7, int arg8);

    void ConnectionRetry(boolean arg1);

    void UpdateSkew(String skew, int arg2);
}
