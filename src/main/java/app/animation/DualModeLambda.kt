/*
 * Holds the arguments for one of two composable calls and replays that call when invoked. Which
 * constructor built the object fixes caseIndex: the first captures a select field's arguments and
 * sets 0, and the second captures an animated block's arguments and sets 1. Both cases share
 * label, modifier and enabled. Each case's other fields stay null when the other constructor is
 * used. invoke switches on caseIndex and reads only the fields its own constructor filled.
 */
package app.animation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.select.SelectField
import com.veldafen.ai.domain.model.SubscriptionTier

/** Restart lambda shared by two composables; [caseIndex] picks which one is re-invoked. */
class DualModeLambda : @Composable () -> Unit {

    /**
     * Only the constructors set this, to 0 or 1; any value other than 0 takes the animated branch.
     */
    private val caseIndex: Int
    private val label: String
    private val modifier: Modifier
    private val enabled: Boolean

    /** Arguments for [SelectField]. */
    constructor(
        label: String,
        items: List<SelectOption>,
        onSelect: Function1<String, Unit>,
        modifier: Modifier,
        enabled: Boolean,
        tier: SubscriptionTier?,
        onDismiss: Function1<Any?, Unit>,
    ) {
        this.caseIndex = 0
        this.label = label
        this.items = items
        this.onSelect = onSelect
        this.modifier = modifier
        this.enabled = enabled
        this.tier = tier
        this.onDismiss = onDismiss
    }

    /** Arguments for an animated-visibility block inside a column scope. */
    constructor(
        scope: ColumnScope,
        enabled: Boolean,
        modifier: Modifier,
        enterTransition: EnterTransition,
        exitTransition: ExitTransition,
        label: String,
        content: @Composable AnimatedVisibilityScope.() -> Unit,
    ) {
        this.caseIndex = 1
        this.columnScope = scope
        this.enabled = enabled
        this.modifier = modifier
        this.enterTransition = enterTransition
        this.exitTransition = exitTransition
        this.label = label
        this.content = content
    }

    /**
     * These null initializers run before either constructor body, so the assignments made in the
     * bodies are not overwritten.
     */
    private var items: List<SelectOption>? = null
    private var onSelect: Function1<String, Unit>? = null
    private var tier: SubscriptionTier? = null
    private var onDismiss: Function1<Any?, Unit>? = null

    /** Column scope the animated block is placed in. */
    private var columnScope: ColumnScope? = null
    private var enterTransition: EnterTransition? = null
    private var exitTransition: ExitTransition? = null
    private var content: (@Composable AnimatedVisibilityScope.() -> Unit)? = null

    @Composable
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                // The first constructor assigned items, onSelect and onDismiss, so these casts
                // read the values it stored.
                SelectField(
                    label,
                    items as List<SelectOption>,
                    onSelect as Function1<String, Unit>,
                    modifier,
                    enabled,
                    tier,
                    onDismiss as Function1<Any?, Unit>,
                )
            }

            else -> {
                // The second constructor assigns all of the nullable fields.
                with(columnScope!!) {
                    // enabled is passed as the visibility flag: false runs exitTransition and then
                    // removes content. The column receiver picks the ColumnScope overload.
                    AnimatedVisibility(enabled, modifier, enterTransition!!, exitTransition!!, label, content!!)
                }
            }
        }
    }
}
