/*
 * Interface whose only member is the shared companion instance.
 */
package app.compose.data;

public interface FontMatcher {
    public static final FontMatcherCompanion Companion = FontMatcherCompanion.instance;
}
