/*
 * Builds a lookup table with one slot per element of GeneratedMessageLite.e.a(). The slot at each
 * of the constants d, e, c, f, g, a and b minus one gets the value 1 through 7 in that order, and
 * slots that are not assigned stay 0.
 */
package unnamed;

public final class EnumOrdinalMap {
    public static final int[] ordinalMap;

    static {
        int[] ordinalMapArr = new int[GeneratedMessageLite.e.a().length];
        ordinalMap = ordinalMapArr;
        // Each assignment has its own NoSuchFieldError catch, so a constant that cannot be found
        // leaves its slot at 0 without stopping class initialisation.
        try {
            ordinalMapArr[GeneratedMessageLite.e.d - 1] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            EnumOrdinalMap.ordinalMap[GeneratedMessageLite.e.e - 1] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            EnumOrdinalMap.ordinalMap[GeneratedMessageLite.e.c - 1] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            EnumOrdinalMap.ordinalMap[GeneratedMessageLite.e.f - 1] = 4;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            EnumOrdinalMap.ordinalMap[GeneratedMessageLite.e.g - 1] = 5;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            EnumOrdinalMap.ordinalMap[GeneratedMessageLite.e.a - 1] = 6;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            EnumOrdinalMap.ordinalMap[GeneratedMessageLite.e.b - 1] = 7;
        } catch (NoSuchFieldError ignore) {
        }
    }
}
