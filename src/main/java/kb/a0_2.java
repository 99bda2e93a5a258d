/*
 * Fills switch tables in a static initializer; each slot holds the 1-based case number for that
 * enum ordinal, and any slot not written stays 0, which a switch treats as its default. Each try
 * block catches only NoSuchFieldError, so an enum with fewer constants than the highest index
 * written throws ArrayIndexOutOfBoundsException and class initialization fails.
 */
package kb;

import sa.e1_2;

/** Ordinal lookup tables used by switch statements over enums. */
public abstract class a0_2 {
    public static final int[] $SwitchMap$sa$z_2;
    public static final int[] $SwitchMap$sa$e1_2;

    static {
        // Ordinals 0 to 3 map straight to cases 1 to 4.
        int[] firstMapping = new int[sa.z_2.values().length];
        try {
            firstMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            firstMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            firstMapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            firstMapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$sa$z_2 = firstMapping;
        int[] secondMapping = new int[s.h.c(4).length];
        try {
            secondMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            secondMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            secondMapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            secondMapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Permuted to the switch's case order: ordinals 0, 1, 4, 2, 3, 5 get cases 1 to 6, so
        // ordinal 4 yields 3 and ordinal 5 yields 6; this enum needs at least six constants.
        int[] thirdMapping = new int[e1_2.values().length];
        try {
            thirdMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            thirdMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            thirdMapping[4] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            thirdMapping[2] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            thirdMapping[3] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            thirdMapping[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$sa$e1_2 = thirdMapping;
    }
}
