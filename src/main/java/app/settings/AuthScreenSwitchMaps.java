/*
 * Builds a table from AuthStep ordinals to switch case numbers, which other code reads through the
 * AuthStep field.
 */
package app.settings;

public abstract class AuthScreenSwitchMaps {
    /**
     * Indexed by AuthStep ordinal; a value of 0 means no case applies.
     */
    public static final int[] $SwitchMap$app$settings$AuthStep;

    static {
        // Indexes are the enum ordinals
        int[] iArr = new int[AuthStep.values().length];
        // Case numbers follow the order of the writes, not ordinal order. Ordinals 0 and 1 get 1
        // and 2. Ordinal 3 gets 3 before ordinal 2 gets 4, ordinal 5 gets 5 before ordinal 4 gets
        // 6, and ordinal 6 gets 7. Any switch keyed on these numbers depends on this exact
        // pairing, so reordering the writes changes which branch a step takes.
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            AuthStep step = AuthStep.SIGN_IN;
            iArr[1] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            AuthStep step = AuthStep.SIGN_IN;
            iArr[3] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            AuthStep step = AuthStep.SIGN_IN;
            iArr[2] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            AuthStep step = AuthStep.SIGN_IN;
            iArr[5] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            AuthStep step = AuthStep.SIGN_IN;
            iArr[4] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            AuthStep step = AuthStep.SIGN_IN;
            iArr[6] = 7;
        } catch (NoSuchFieldError unused) {
        }
        int[] iArr2 = new int[SyncDialogType.values().length];
        try {
            iArr2[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[1] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[2] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[3] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[4] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[5] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[6] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[7] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr2[8] = 9;
        } catch (NoSuchFieldError unused) {
        }
        // The field holds the AuthStep table
        $SwitchMap$app$settings$AuthStep = iArr;
    }
}
