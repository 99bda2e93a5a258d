/*
 * Stores the arguments of one slider call and replays them when invoked as a composable. Each
 * constructor fixes kind and the payload's type: a SubscriptionTier with a RoundedCornerShape for
 * kind 0, and a float range with any Shape for kind 1. invoke then casts the stored callbacks,
 * payload and shape back to the types that the matching SettingSliders function takes.
 */
package app.animation

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import app.ui.components.SettingSliders
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * One composable lambda covers the two slider cards of [SettingSliders]. The constructor sets kind, and kind decides how payload and
 * shape are cast.
 */
class TierCardContent : @Composable () -> Unit {
    /**
     * 0 routes to tierGatedSlider, and any other value routes to settingSlider.
     */
    val kind: Int
    val value: Float
    val onSelect: Function1<Any?, Any?>?
    val payload: Any?
    val modifier: Modifier
    val text: String
    val enabled: Boolean
    val colors: Color
    val shape: Shape
    /**
     * Its real type must suit the kind, because invoke casts it to (Any?) -> Unit for kind 0 and
     * to (Float) -> String otherwise.
     */
    val onChange: Function1<Any?, Any?>?
    val flags: Int
    val extraFlags: Int

    constructor(
        value: Float,
        onSelect: Function1<Any?, Any?>?,
        tier: SubscriptionTier,
        modifier: Modifier,
        text: String,
        enabled: Boolean,
        colors: Color,
        shape: RoundedCornerShape,
        onChange: Function1<Any?, Any?>?,
        flags: Int,
        extraFlags: Int,
    ) {
        kind = 0
        this.value = value
        this.onSelect = onSelect
        payload = tier
        this.modifier = modifier
        this.text = text
        this.enabled = enabled
        this.colors = colors
        this.shape = shape
        this.onChange = onChange
        this.flags = flags
        this.extraFlags = extraFlags
    }

    constructor(
        text: String,
        value: Float,
        onSelect: Function1<Any?, Any?>?,
        payload: ClosedFloatingPointRange<Float>,
        modifier: Modifier,
        enabled: Boolean,
        colors: Color,
        shape: Shape,
        onChange: Function1<Any?, Any?>?,
        flags: Int,
        extraFlags: Int,
    ) {
        kind = 1
        this.text = text
        this.value = value
        this.onSelect = onSelect
        this.payload = payload
        this.modifier = modifier
        this.enabled = enabled
        this.colors = colors
        this.shape = shape
        this.onChange = onChange
        this.flags = flags
        this.extraFlags = extraFlags
    }

    /**
     * Casting null to these non-null function types throws, so onSelect and onChange must be
     * non-null despite their declared nullability.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        if (kind == 0) {
            // The shape cast holds because the kind 0 constructor accepts only RoundedCornerShape.
            SettingSliders.tierGatedSlider(
                value,
                onSelect as (Float) -> Unit,
                payload as SubscriptionTier,
                modifier,
                text,
                enabled,
                colors,
                shape as RoundedCornerShape,
                onChange as (Any?) -> Unit,
            )
        } else {
            // The range payload goes to settingSlider unchanged, and shape stays a plain Shape.
            SettingSliders.settingSlider(
                text,
                value,
                onSelect as (Float) -> Unit,
                payload as ClosedFloatingPointRange<Float>,
                modifier,
                enabled,
                colors,
                shape,
                onChange as (Float) -> String,
            )
        }
    }
}
