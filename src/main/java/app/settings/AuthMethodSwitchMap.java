/*
 * Builds a lookup table from SyncDialogType ordinals to the small positive case numbers used by a
 * switch over that enum.
 */
package app.settings;

public abstract class AuthMethodSwitchMap {
    public static final int[] $SwitchMap$app$settings$SyncDialogType;

    static {
        // Indexes are the enum ordinals
        int[] iArr = new int[SyncDialogType.values().length];
        // Ordinal i gets case number i + 1, so ordinal 0 maps to 1 and ordinal 8 maps to 9. Any
        // slot not written stays 0.
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[1] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[2] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[3] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[4] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[5] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[6] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[7] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            SyncDialogType type = SyncDialogType.EMAIL;
            iArr[8] = 9;
        } catch (NoSuchFieldError unused) {
        }
        // Assigned only after every entry is written, inside class initialization, so readers only
        // ever see the finished table.
        $SwitchMap$app$settings$SyncDialogType = iArr;
    }
}
