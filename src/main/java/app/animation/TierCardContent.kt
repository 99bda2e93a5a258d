package app.animation

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import app.animation.IconDrawer
import app.graphics.ColorUtils
import com.veldafen.ai.domain.model.SubscriptionTier

/**
 * One restart lambda covers two cards. The constructor sets kind, and kind decides how payload and
 * shape are cast.
 */
class TierCardContent : (Composer, Int) -> Unit {
    val kind: Int
    val width: Float
    val onSelect: Function1<Any?, Any?>?
    val payload: Any?
    val modifier: Modifier
    val text: String
    val enabled: Boolean
    val colors: ColorUtils
    val shape: Shape
    val onChange: Function1<Any?, Any?>?
    val flags: Int
    val extraFlags: Int

    constructor(
        width: Float,
        onSelect: Function1<Any?, Any?>?,
        tier: SubscriptionTier,
        modifier: Modifier,
        text: String,
        enabled: Boolean,
        colors: ColorUtils,
        shape: RoundedCornerShape,
        onChange: Function1<Any?, Any?>?,
        flags: Int,
        extraFlags: Int,
    ) {
        // For kind 0, payload is a SubscriptionTier and shape is a RoundedCornerShape. The casts
        // for TierCard rely on both.
        kind = 0
        this.width = width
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
        width: Float,
        onSelect: Function1<Any?, Any?>?,
        payload: ClosedFloatingPointRange<Float>,
        modifier: Modifier,
        enabled: Boolean,
        colors: ColorUtils,
        shape: Shape,
        onChange: Function1<Any?, Any?>?,
        flags: Int,
        extraFlags: Int,
    ) {
        // For kind 1, payload is a float range and shape may be any Shape.
        kind = 1
        this.text = text
        this.width = width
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

    override fun invoke(`$composer`: Composer, `$force`: Int) {
        // $force is ignored. The stored flags are used with their lowest bit set.
        val dirty = updateChangedFlags(flags or 1)
        if (kind == 0) {
            IconDrawer.TierCard(
                width,
                onSelect,
                payload as SubscriptionTier,
                modifier,
                text,
                enabled,
                colors,
                shape as RoundedCornerShape,
                onChange,
                `$composer`,
                dirty,
                extraFlags,
            )
        } else {
            // Any kind other than 0 renders the slider card.
            IconDrawer.SliderCard(
                text,
                width,
                onSelect,
                payload as ClosedFloatingPointRange<Float>,
                modifier,
                enabled,
                colors,
                shape,
                onChange,
                `$composer`,
                dirty,
                extraFlags,
            )
        }
    }
}
