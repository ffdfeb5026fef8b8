/*
 * Two playing-screen states, countdown and game, with countdown at ordinal zero.
 */
package in.cyritro.core.interfaces;

public enum PlayingActivityState {
    countdown, game;
}
