/*
 * Fills one switch table in a static initializer, giving ordinals 0 through 12 of sa.c_2 the case
 * numbers 1 through 13 in order, so ordinal n yields n + 1.
 */
package kb;

/** Ordinal lookup table used by switch statements over an enum. */
public abstract class b_2 {
    public static final int[] $SwitchMap$sa$c_2;

    static {
        // Sized by the constant count, so constants past ordinal 12 keep 0 and go to the default
        // case; fewer than thirteen constants make a store throw ArrayIndexOutOfBoundsException,
        // which the NoSuchFieldError handlers do not catch.
        int[] mapping = new int[sa.c_2.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[8] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[9] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[10] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[11] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[12] = 13;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$sa$c_2 = mapping;
    }
}
