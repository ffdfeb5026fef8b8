package in.cyritro.core.utils;

/**
 * Constant names are case-sensitive for valueOf lookups.
 */
public enum DialogType {
    POP_UP, DAILY_CHALLENGE
}
