/*
 * PostalCodeRange holds two-digit ZIP prefixes that AddressFinder accepts when a prefix lies
 * within minCode to maxCode, or equals exactCode or altCode.
 */
package app.linkify;

public final class PostalCodeRange {
    public final int minCode;
    public final int maxCode;
    public final int exactCode;
    public final int altCode;

    public PostalCodeRange(int minCode, int maxCode, int exactCode, int altCode) {
        this.minCode = minCode;
        this.maxCode = maxCode;
        this.exactCode = exactCode;
        this.altCode = altCode;
    }
}
