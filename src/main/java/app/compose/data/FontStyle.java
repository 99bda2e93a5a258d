/*
 * Wraps an integer style code with value equality and hashing. toString maps 0 to "Normal" and 1
 * to "Italic"; any other code, such as 2, prints "Invalid" because the constructor does not check
 * the value.
 */
package app.compose.data;

public final class FontStyle {
    public static final FontStyleCompanion Companion = new FontStyleCompanion();
    public final int value;

    public FontStyle(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof FontStyle) && this.value == ((FontStyle) obj).value;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        int i = this.value;
        return i == 0 ? "Normal" : i == 1 ? "Italic" : "Invalid";
    }
}
