/*
 * Keeps one shared composable item lambda that draws SpacerItemContent in the item's scope.
 */
package app.appearance;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public abstract class Defaults {
    public static final ComposableLambdaImpl defaultOptions = new ComposableLambdaImpl(597091156, false,
            (Function3<LazyItemScope, Composer, Integer, Unit>) (scope, composer, changed) -> {
                // Masking changed with 14 (binary 1110) forwards only bits 1–3 and drops bit 0 and
                // all higher bits.
                SpacerItemContentKt.SpacerItemContent(scope, composer, changed & 14);
                return Unit.INSTANCE;
            });
}
