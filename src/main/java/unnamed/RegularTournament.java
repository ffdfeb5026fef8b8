package unnamed;

/**
 * A regular tournament as the list and details replies carry it: the LudoTournament the lobby
 * holds, under the name the tournament cards and the countdown screen use.
 */
public class RegularTournament extends LudoTournament {
}
