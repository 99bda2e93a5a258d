/*
 * Wraps an integer synthesis code with value equality and hashing. toString maps 0 to None, 1 to
 * All, 2 to Weight and 3 to Style; any other code, such as 7, prints "Invalid" because the
 * constructor does not check the value.
 */
package app.compose.data;

public final class FontSynthesis {
    public static final FontSynthesisCompanion Companion = new FontSynthesisCompanion();
    public final int value;

    public FontSynthesis(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof FontSynthesis) && this.value == ((FontSynthesis) obj).value;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public final String toString() {
        int i = this.value;
        return i == 0 ? "None" : i == 1 ? "All" : i == 2 ? "Weight" : i == 3 ? "Style" : "Invalid";
    }
}
