/*
 * Declares six move-option states whose ordinals follow the order listed here.
 */
package in.cyritro.core.model.snl;

public enum SnlMoveOption$States {
    a,
    u,
    s,
    ea,
    eu,
    es;
}
