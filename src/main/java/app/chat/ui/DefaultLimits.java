/*
 * One shared BitmapCache, created once with the argument 25165824.
 */
package app.chat.ui;

public abstract class DefaultLimits {
    public static final BitmapCache defaultMaxSize = new BitmapCache(25165824);
}
