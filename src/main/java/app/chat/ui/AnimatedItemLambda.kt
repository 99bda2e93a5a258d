/*
 * Shows a list item's section content, animated in and out, while the item is selected and not
 * loading. The content fades in over 220 ms and fades out over 150 ms, and its height grows or
 * shrinks with a slow spring.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import app.theme.AppMotion
import app.theme.AppUiColors
import kotlin.jvm.internal.Lambda

/**
 * The item lambda takes the item scope, the composer and the change flags, and renders the section
 * content using the colors passed in.
 */
class AnimatedItemLambda(
        private val selected: Boolean,
        private val loading: Boolean,
        private val itemContent: AppUiColors
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
            item: LazyItemScope,
            composer: Composer,
            changed: Int
    ) {
        // If the masked flags equal 16 and the composer allows skipping, the body is not run again
        // and the group is closed as it is.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Visibility needs both conditions, so a selected item stays hidden while it is
            // loading.
            val visible = selected && !loading
            val enter = fadeIn(
                    animationSpec = tween(

                            220,
                            easing =AppMotion.easeCurve
                    )
            ) + expandVertically(AppMotion.createSlowSpring())
            // Exit is shorter than enter (150 ms against 220 ms), but it uses the same easing and
            // spring, so collapsing mirrors expanding, only faster.
            val exit = fadeOut(
                    animationSpec = tween(

                            150,
                            easing =AppMotion.easeCurve
                    )
            ) + shrinkVertically(AppMotion.createSlowSpring())
            // The content lambda gets the item's colors and is keyed by a fixed id, so the
            // composer matches it to the same group on every recomposition.
            ColumnScopeInstance.AnimatedVisibility(
                    visible = visible,
                    modifier = Modifier,
                    enter = enter,
                    exit = exit,
                    content = composableLambda(composer, 854492875, true, SectionContent(itemContent, 4)),
            )
        }
    }
}
