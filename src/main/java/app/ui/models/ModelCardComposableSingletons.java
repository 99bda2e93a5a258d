/*
 * Holds seven shared ComposableBlock objects, created once at class load. Each wraps one
 * ModelCardLambdas lambda with the fixed integer key passed beside it, so every use of the block
 * gets the same instance.
 */
package app.ui.models;

import composables.ComposableBlock;

public abstract class ModelCardComposableSingletons {
    public static final ComposableBlock lambda1 = new ComposableBlock(false, -1097565416, ModelCardLambdas.lambda1);
    public static final ComposableBlock lambda2 = new ComposableBlock(false, 181304724, ModelCardLambdas.lambda2);
    public static final ComposableBlock lambda3 = new ComposableBlock(false, -572719565, ModelCardLambdas.lambda3);
    public static final ComposableBlock lambda4 = new ComposableBlock(false, 1050626470, ModelCardLambdas.lambda4);
    public static final ComposableBlock lambda5 = new ComposableBlock(false, -977881391, ModelCardLambdas.lambda5);
    public static final ComposableBlock lambda6 = new ComposableBlock(false, 127262152, ModelCardLambdas.lambda6);
    public static final ComposableBlock lambda7 = new ComposableBlock(false, -1727500736, ModelCardLambdas.lambda7);
}
