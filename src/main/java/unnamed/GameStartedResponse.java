package unnamed;

/**
 * {@link GameStartResponse} under the name the base countdown screen reads it by.
 */
public class GameStartedResponse extends GameStartResponse {
}
