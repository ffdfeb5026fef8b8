/*
 * Two-value status, OVER or RUNNING, with OVER at ordinal zero.
 */
package in.cyritro.core.model.snl;

public enum State {
    OVER,
    RUNNING;
}
