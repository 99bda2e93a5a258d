/*
 * Bundles fifteen single-argument functions in one class, each shared instance in the companion
 * object fixing an integer mode that invoke switches on. Depending on the mode, a call formats a
 * number as text, maps an index to a voice pack id, builds an enter/exit ContentTransform for
 * AnimatedContent, or returns Unit or a default settings object. Every branch first casts its
 * argument, so a value of the wrong type, or null, throws.
 */
package app.settings

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import com.veldafen.ai.data.local.DeviceSettingsEntity
import com.veldafen.ai.data.voice.voicePacks
import com.veldafen.ai.domain.model.SubscriptionTier
import java.util.Locale
import kotlin.jvm.internal.Lambda

class ContentTransformHolder(arity: Int, val mode: Int) : Lambda<Any?>(arity), (Any?) -> Any? {
    companion object {
        @JvmField val `defaultDeviceSettings` = ContentTransformHolder(1, 0)
        @JvmField val `ignoreStringOne` = ContentTransformHolder(1, 1)
        @JvmField val `ignoreStringTwo` = ContentTransformHolder(1, 2)
        @JvmField val `formatOneDecimal` = ContentTransformHolder(1, 3)
        @JvmField val `formatTwoDecimals` = ContentTransformHolder(1, 4)
        @JvmField val `floatToInt` = ContentTransformHolder(1, 5)
        @JvmField val `formatTwoDecimalsSecond` = ContentTransformHolder(1, 6)
        @JvmField val `slowTransition` = ContentTransformHolder(1, 7)
        @JvmField val `fadeTransition` = ContentTransformHolder(1, 8)
        @JvmField val `quickTransition` = ContentTransformHolder(1, 9)
        @JvmField val `slideTransition` = ContentTransformHolder(1, 10)
        @JvmField val `ignoreBoolean` = ContentTransformHolder(1, 11)
        @JvmField val `ignoreTier` = ContentTransformHolder(1, 12)
        @JvmField val `voicePackId` = ContentTransformHolder(1, 13)
        @JvmField val `scaleTransition` = ContentTransformHolder(1, 14)
    }

    override fun invoke(obj: Any?): Any? {
        when (this.mode) {
            // Returns a new default DeviceSettingsEntity; the argument is only type-checked.
            0 -> {
                obj as DeviceSettingsEntity
                return DeviceSettingsEntity()
            }
            // Modes 1, 2, 11 and 12 only check the argument type and return Unit, so they act as
            // no-op callbacks.
            1 -> {
                obj as String
                return Unit
            }
            2 -> {
                obj as String
                return Unit
            }
            // Locale.US keeps a dot as the decimal separator whatever the device locale; 1.234
            // becomes "1.2".
            3 -> return String.format(Locale.US, "%.1f", (obj as Number).toFloat())
            // Two places: 0.5 becomes "0.50".
            4 -> return String.format(Locale.US, "%.2f", (obj as Number).toFloat())
            // Float to Int conversion truncates toward zero: 2.9 gives "2" and -1.7 gives "-1".
            5 -> return (obj as Number).toFloat().toInt().toString()
            6 -> return String.format(Locale.US, "%.2f", (obj as Number).toFloat())
            // Modes 7 to 9 differ only in timing: enter fades in over 300, 180 or 220 ms and exit
            // fades out over 250, 180 or 180 ms, both running at once.
            7 -> {
                obj as AnimatedContentTransitionScope<*>
                return fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(250))
            }
            8 -> {
                obj as AnimatedContentTransitionScope<*>
                return fadeIn(animationSpec = tween(180)) togetherWith fadeOut(animationSpec = tween(180))
            }
            9 -> {
                obj as AnimatedContentTransitionScope<*>
                return fadeIn(animationSpec = tween(220)) togetherWith fadeOut(animationSpec = tween(180))
            }
            // Enter fade takes 280 ms and exit fade 200 ms; the slides pass no animationSpec, so
            // they use the library default.
            10 -> {
                val scope = obj as AnimatedContentTransitionScope<*>
                // Both offsets come from SignFlipQuarterFunction with the same scope, using 0 for
                // enter and 1 for exit.
                return (fadeIn(animationSpec = tween(280)) + slideInHorizontally(initialOffsetX = SignFlipQuarterFunction(scope, 0))) togetherWith
                    (fadeOut(animationSpec = tween(200)) + slideOutHorizontally(targetOffsetX = SignFlipQuarterFunction(scope, 1)))
            }
            11 -> {
                obj as Boolean
                return Unit
            }
            12 -> {
                obj as SubscriptionTier
                return Unit
            }
            // The number is truncated to an index. An index outside voicePacks throws
            // IndexOutOfBoundsException.
            13 -> return voicePacks[(obj as Number).toInt()].id
            else -> {
                // Mode 14 and any unlisted mode land here: content fades in while scaling up from
                // 94% over 200 ms, and the old content fades out while shrinking to 94% over 140
                // ms.
                obj as AnimatedContentTransitionScope<*>
                return (fadeIn(animationSpec = tween(200)) + scaleIn(animationSpec = tween(200), initialScale = 0.94f)) togetherWith
                    (fadeOut(animationSpec = tween(140)) + scaleOut(animationSpec = tween(140), targetScale = 0.94f))
            }
        }
    }
}
