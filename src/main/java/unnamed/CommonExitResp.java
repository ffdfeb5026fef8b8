package unnamed;

/**
 * {@link TournamentResponse} under the name the base countdown screen reads it by.
 */
public class CommonExitResp extends TournamentResponse {
}
