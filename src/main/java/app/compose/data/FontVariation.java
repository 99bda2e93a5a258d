/*
 * Abstract type whose only member is a shared ComposeFactoryLambda companion.
 */
package app.compose.data;

public abstract class FontVariation {
    public static final ComposeFactoryLambda Companion = new ComposeFactoryLambda();
}
