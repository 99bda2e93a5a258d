/*
 * Draws the fixed, parameterless pieces of the model list: section titles and empty-state
 * placeholders, each chosen by the integer kind. One class backs ten shared instances in the
 * companion. Each passes arity 3 and a distinct kind, and a caller hands one to a Compose content
 * slot that invokes it with a scope, the Composer and a changed bitmask. Kinds 0, 4 and 8 run
 * under an AnimatedVisibilityScope and always draw. Every other kind runs under a LazyItemScope
 * and may skip its group when the bitmask allows.
 */
package app.ui.models

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.ui.res.StringLookup
import com.veldafen.ai.R
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

/**
 * Composable content for the model list sections; [kind] selects which header or empty state is drawn.
 */
class ModelListItemsLambda(arity: Int, @JvmField val kind: Int) : Lambda<Any>(arity), Function3<Any, Any, Any, Any> {

    /**
     * The parameters arrive untyped and are cast in each branch, so passing a scope of the other
     * type throws ClassCastException. Kind 0 gives the installed-cloud title; 1, 3, 6 and 7 give
     * the empty state; 2, 5 and any unmatched kind give the available-download title; 4 and 8 give
     * the downloaded title.
     */
    override fun invoke(scope: Any, composer: Any, changed: Any): Any {
        when (kind) {
            0 -> {
                // There is no skip check in this branch, so this content draws on every call.
                scope as AnimatedVisibilityScope
                val currentComposer = composer as Composer
                // The title text is resolved through the current composer before sectionTitle
                // receives it.
                sectionTitle(StringLookup.stringFor(currentComposer, R.string.models_header_installed_cloud), null, currentComposer, 0)
            }
            1 -> {
                scope as LazyItemScope
                val currentComposer = composer as Composer
                // Skip when the inputs are unchanged and the composer allows skipping
                if (((changed as Number).toInt() and 0x11) == 16 && currentComposer.skipping) {
                    currentComposer.skipToGroupEnd()
                } else {
                    emptyState(currentComposer, 0)
                }
            }
            2 -> {
                scope as LazyItemScope
                val currentComposer = composer as Composer
                if (((changed as Number).toInt() and 0x11) == 16 && currentComposer.skipping) {
                    currentComposer.skipToGroupEnd()
                } else {
                    sectionTitle(StringLookup.stringFor(currentComposer, R.string.models_header_available_download), null, currentComposer, 0)
                }
            }
            3 -> {
                scope as LazyItemScope
                val currentComposer = composer as Composer
                if (((changed as Number).toInt() and 0x11) == 16 && currentComposer.skipping) {
                    currentComposer.skipToGroupEnd()
                } else {
                    emptyState(currentComposer, 0)
                }
            }
            4 -> {
                scope as AnimatedVisibilityScope
                val currentComposer = composer as Composer
                sectionTitle(StringLookup.stringFor(currentComposer, R.string.models_section_downloaded), null, currentComposer, 0)
            }
            5 -> {
                scope as LazyItemScope
                val currentComposer = composer as Composer
                if (((changed as Number).toInt() and 0x11) == 16 && currentComposer.skipping) {
                    currentComposer.skipToGroupEnd()
                } else {
                    sectionTitle(StringLookup.stringFor(currentComposer, R.string.models_header_available_download), null, currentComposer, 0)
                }
            }
            6 -> {
                scope as LazyItemScope
                val currentComposer = composer as Composer
                if (((changed as Number).toInt() and 0x11) == 16 && currentComposer.skipping) {
                    currentComposer.skipToGroupEnd()
                } else {
                    emptyState(currentComposer, 0)
                }
            }
            7 -> {
                scope as LazyItemScope
                val currentComposer = composer as Composer
                if (((changed as Number).toInt() and 0x11) == 16 && currentComposer.skipping) {
                    currentComposer.skipToGroupEnd()
                } else {
                    emptyState(currentComposer, 0)
                }
            }
            8 -> {
                scope as AnimatedVisibilityScope
                val currentComposer = composer as Composer
                sectionTitle(StringLookup.stringFor(currentComposer, R.string.models_section_downloaded), null, currentComposer, 0)
            }
            else -> {
                scope as LazyItemScope
                val currentComposer = composer as Composer
                if (((changed as Number).toInt() and 0x11) == 16 && currentComposer.skipping) {
                    currentComposer.skipToGroupEnd()
                } else {
                    sectionTitle(StringLookup.stringFor(currentComposer, R.string.models_header_available_download), null, currentComposer, 0)
                }
            }
        }
        // The result is always Unit; the Any return type only satisfies Function3.
        return Unit
    }

    /**
     * These are shared stateless instances. Several kinds render identical output, for example 1,
     * 3, 6 and 7 all call emptyState, yet they remain separate objects.
     */
    companion object {
        @JvmField
        val INSTALLED_CLOUD_HEADER = ModelListItemsLambda(3, 0)

        @JvmField
        val EMPTY_STATE_ITEM = ModelListItemsLambda(3, 1)

        @JvmField
        val AVAILABLE_DOWNLOAD_HEADER = ModelListItemsLambda(3, 2)

        @JvmField
        val SECOND_EMPTY_STATE_ITEM = ModelListItemsLambda(3, 3)

        @JvmField
        val DOWNLOADED_SECTION_HEADER = ModelListItemsLambda(3, 4)

        @JvmField
        val SECOND_AVAILABLE_DOWNLOAD_HEADER = ModelListItemsLambda(3, 5)

        @JvmField
        val THIRD_EMPTY_STATE_ITEM = ModelListItemsLambda(3, 6)

        @JvmField
        val FOURTH_EMPTY_STATE_ITEM = ModelListItemsLambda(3, 7)

        @JvmField
        val SECOND_DOWNLOADED_SECTION_HEADER = ModelListItemsLambda(3, 8)

        @JvmField
        val THIRD_AVAILABLE_DOWNLOAD_HEADER = ModelListItemsLambda(3, 9)
    }
}
