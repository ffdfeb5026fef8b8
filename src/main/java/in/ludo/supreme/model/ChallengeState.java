/*
 * Six challenge states: NOT_JOINED through CLAIMED, plus NOT_STARTED and ENDED.
 */
package in.ludo.supreme.model;

public enum ChallengeState {
    NOT_JOINED, JOINED, COMPLETED, CLAIMED, NOT_STARTED, ENDED
}
