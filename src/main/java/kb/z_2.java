/*
 * Builds switch lookup tables in one static initializer: each array is sized by an enum's constant
 * count and maps an ordinal to the 1-based case number a switch jumps to, with 0 left for any
 * ordinal not listed. Case numbers follow the order of the switch's cases rather than the
 * ordinals, so some tables are permuted. Each table is filled in one pass before the next is
 * created, and two are published through the static fields.
 */
package kb;

import app.types.i1_2;

import sa.e1_2;
import sa.n0_2;
import sa.u0_2;

/** Ordinal lookup tables used by switch statements over enums. */
public abstract class z_2 {
    public static final int[] $SwitchMap$sa$a0_2;
    public static final int[] $SwitchMap$y9$y_2;

    static {
        // Ordinals 0 to 3 map straight to cases 1 to 4; sa.a0_2 needs at least four constants or a
        // store throws ArrayIndexOutOfBoundsException, which the NoSuchFieldError handler does not
        // catch and which fails class initialization.
        int[] firstMapping = new int[sa.a0_2.values().length];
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
        $SwitchMap$sa$a0_2 = firstMapping;
        // Permuted: ordinal 0 gives case 1, ordinal 2 gives 2, ordinal 3 gives 3 and ordinal 1
        // gives 4, so a lookup for ordinal 1 yields 4.
        int[] secondMapping = new int[y9.y_2.values().length];
        try {
            secondMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Reading the Companion field initializes y9.y_2 if needed; if that field is absent at
            // runtime the NoSuchFieldError is caught and this entry stays 0.
            y9.x_2 companion = y9.y_2.Companion;
            secondMapping[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            y9.x_2 companion = y9.y_2.Companion;
            secondMapping[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            y9.x_2 companion = y9.y_2.Companion;
            secondMapping[1] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Same order as the matching table in a0_2: ordinals 0, 1, 4, 2, 3, 5 get cases 1 to 6, so
        // ordinal 4 yields 3 and ordinal 3 yields 5.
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
        // Seven ordinals 0 to 6 map straight to cases 1 to 7; sa.i_2 needs at least seven
        // constants.
        int[] fourthMapping = new int[sa.i_2.values().length];
        try {
            fourthMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            fourthMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            fourthMapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            fourthMapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            fourthMapping[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            fourthMapping[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            fourthMapping[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$y9$y_2 = fourthMapping;
        int[] fifthMapping = new int[y9.g_2.values().length];
        try {
            fifthMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // As with the Companion reads, a missing CLASS constant raises NoSuchFieldError, which
            // is caught and leaves this slot at 0.
            y9.g_2 kind = y9.g_2.CLASS;
            fifthMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            y9.g_2 kind = y9.g_2.CLASS;
            fifthMapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            y9.g_2 kind = y9.g_2.CLASS;
            fifthMapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            y9.g_2 kind = y9.g_2.CLASS;
            fifthMapping[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            y9.g_2 kind = y9.g_2.CLASS;
            fifthMapping[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        // Three straight entries: ordinals 0 to 2 get cases 1 to 3.
        int[] sixthMapping = new int[u0_2.values().length];
        try {
            sixthMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            sixthMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            sixthMapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Four straight entries: ordinals 0 to 3 get cases 1 to 4.
        int[] seventhMapping = new int[n0_2.values().length];
        try {
            seventhMapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            seventhMapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            seventhMapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            seventhMapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Rotated: ordinal 1 gives case 1, ordinal 2 gives 2 and ordinal 0 gives 3, so a lookup
        // for ordinal 0 yields 3.
        int[] eighthMapping = new int[i1_2.values().length];
        try {
            eighthMapping[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The INVARIANT read is guarded the same way; if it fails, the slot keeps 0 and that
            // case falls to the switch's default.
            i1_2 invariant = i1_2.INVARIANT;
            eighthMapping[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            i1_2 invariant = i1_2.INVARIANT;
            eighthMapping[0] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
