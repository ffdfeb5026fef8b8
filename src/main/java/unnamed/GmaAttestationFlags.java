/*
 * Declares four boolean flags, all false by default; only the click and impression flags are kept
 * in fields for later reads.
 */
package unnamed;

public final class GmaAttestationFlags {
    public static Flag<Boolean> gmaClickAttestationFlag = Flag.define("gads:gma_attestation:click:enable", false);
    public static Flag<Boolean> gmaImpressionAttestationFlag = Flag.define("gads:gma_attestation:impression:enable", false);

    // Defined for registration only; the results are not kept.
    static {
        Flag.define("gads:gma_attestation:request:enable_javascript", false);
        Flag.define("gads:gma_attestation:request:enable", false);
    }
}
