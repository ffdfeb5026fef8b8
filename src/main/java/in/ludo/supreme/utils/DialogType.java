/*
 * Two dialog kinds: a general POP_UP or the DAILY_CHALLENGE dialog.
 */
package in.ludo.supreme.utils;

public enum DialogType {
    POP_UP, DAILY_CHALLENGE
}
