/*
 * Packs many unrelated one-argument functions into one class: the integer kind, fixed per shared
 * instance in the companion object, selects the branch in invoke. The branches cover horizontal
 * slide offsets and the step transition built on them, drawing a logo, reading and updating
 * CloudSettings, configuring a Json builder, and formatting numbers as labels. Every branch casts
 * its untyped argument, so passing the wrong type for a kind fails with a ClassCastException. The
 * transition branch reads the four offset instances from the companion, so those must keep kinds 0
 * to 3.
 */
package app.settings

import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CustomCloudProvider
import app.theme.AppMotion
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlinx.serialization.json.JsonBuilder
import java.util.UUID

// Small lambdas of the settings screens, chosen by kind.
class CloudSettingsMappers(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            // Slide offsets receive the full width of the content; kind 0 returns it unchanged, so
            // forward content enters from the right edge (width 400 gives offset 400).
            0 -> (value as Number).toInt()
            // Forward exit ends at the negative full width, off the left edge (400 becomes -400).
            1 -> -((value as Number).toInt())
            // Backward enter starts off the left edge, mirroring kind 1.
            2 -> -((value as Number).toInt())
            // Backward exit ends off the right edge, mirroring kind 0.
            3 -> (value as Number).toInt()
            4 -> {
                // Casting both states to SliderPhase means this transition only fits content keyed
                // by that enum; equal phases take the backward branch.
                val transitionScope = value as AnimatedContentTransitionScope<*>
                // Moving to a later step slides one way, moving back slides the other.
                if ((transitionScope.initialState as SliderPhase).ordinal < (transitionScope.targetState as SliderPhase).ordinal) {
                    val easing = AppMotion.easeCurve
                    // Enter runs longer (260 ms slide, 200 ms fade) than exit (200 ms slide, 150
                    // ms fade), so the old content leaves before the new one settles; the offset
                    // instances pass the cast because at runtime they are Function1 objects.
                    val enter = slideInHorizontally(tween(260, easing = easing), enterOffsetForward as (Int) -> Int)
                        .plus(fadeIn(tween(200)))
                    val exit = slideOutHorizontally(tween(200, easing = easing), exitOffsetForward as (Int) -> Int)
                        .plus(fadeOut(tween(150)))
                    ContentTransform(enter, exit)
                } else {
                    val easing = AppMotion.easeCurve
                    val enter = slideInHorizontally(tween(260, easing = easing), enterOffsetBackward as (Int) -> Int)
                        .plus(fadeIn(tween(200)))
                    val exit = slideOutHorizontally(tween(200, easing = easing), exitOffsetBackward as (Int) -> Int)
                        .plus(fadeOut(tween(150)))
                    ContentTransform(enter, exit)
                }
            }
            5 -> {
                // Draws the four-coloured logo, one path per colour.
                val drawScope = value as DrawScope
                // Every coordinate is a fraction of the draw size, so the logo scales with the
                // canvas and stretches when width and height differ; on a 100 by 100 canvas the
                // first point is at (98, 51).
                val width = drawScope.size.width
                val height = drawScope.size.height
                val path1 = Path()
                path1.moveTo(width * 0.98f, height * 0.51f)
                path1.cubicTo(width * 0.98f, height * 0.48f, width * 0.97f, height * 0.45f, width * 0.97f, height * 0.42f)
                path1.lineTo(width * 0.50f, height * 0.42f)
                path1.lineTo(width * 0.50f, height * 0.61f)
                path1.lineTo(width * 0.77f, height * 0.61f)
                path1.cubicTo(width * 0.76f, height * 0.67f, width * 0.72f, height * 0.72f, width * 0.67f, height * 0.76f)
                path1.lineTo(width * 0.83f, height * 0.88f)
                path1.cubicTo(width * 0.92f, height * 0.79f, width * 0.98f, height * 0.66f, width * 0.98f, height * 0.51f)
                path1.close()
                // Each path is closed and filled with its own fixed colour, and later paths paint
                // over earlier ones wherever they overlap.
                drawScope.drawPath(path1, Color(4282549748L))

                val path2 = Path()
                path2.moveTo(width * 0.50f, height)
                path2.cubicTo(width * 0.64f, height, width * 0.75f, height * 0.95f, width * 0.83f, height * 0.88f)
                path2.lineTo(width * 0.67f, height * 0.76f)
                path2.cubicTo(width * 0.63f, height * 0.79f, width * 0.57f, height * 0.81f, width * 0.50f, height * 0.81f)
                path2.cubicTo(width * 0.37f, height * 0.81f, width * 0.26f, height * 0.72f, width * 0.22f, height * 0.60f)
                path2.lineTo(width * 0.05f, height * 0.73f)
                path2.cubicTo(width * 0.14f, height * 0.89f, width * 0.30f, height, width * 0.50f, height)
                path2.close()
                drawScope.drawPath(path2, Color(4281641043L))

                val path3 = Path()
                path3.moveTo(width * 0.22f, height * 0.60f)
                path3.cubicTo(width * 0.21f, height * 0.57f, width * 0.20f, height * 0.53f, width * 0.20f, height * 0.50f)
                path3.cubicTo(width * 0.20f, height * 0.47f, width * 0.21f, height * 0.43f, width * 0.22f, height * 0.40f)
                path3.lineTo(width * 0.05f, height * 0.27f)
                path3.cubicTo(width * 0.02f, height * 0.34f, 0f, height * 0.42f, 0f, height * 0.50f)
                path3.cubicTo(0f, height * 0.58f, width * 0.02f, height * 0.66f, width * 0.05f, height * 0.73f)
                path3.lineTo(width * 0.22f, height * 0.60f)
                path3.close()
                drawScope.drawPath(path3, Color(4294687749L))

                val path4 = Path()
                path4.moveTo(width * 0.50f, height * 0.20f)
                path4.cubicTo(width * 0.57f, height * 0.20f, width * 0.64f, height * 0.23f, width * 0.69f, height * 0.28f)
                path4.lineTo(width * 0.84f, height * 0.13f)
                path4.cubicTo(width * 0.75f, height * 0.05f, width * 0.64f, 0f, width * 0.50f, 0f)
                path4.cubicTo(width * 0.30f, 0f, width * 0.14f, height * 0.11f, width * 0.05f, height * 0.27f)
                path4.lineTo(width * 0.22f, height * 0.40f)
                path4.cubicTo(width * 0.26f, height * 0.28f, width * 0.37f, height * 0.20f, width * 0.50f, height * 0.20f)
                path4.close()
                drawScope.drawPath(path4, Color(4293542709L))
                // Unit is returned explicitly because the when expression must yield a value for
                // every kind.
                Unit
            }
            // Only isVerified changes; copy keeps every other field.
            6 -> (value as CustomCloudProvider).copy(isVerified = false)
            // Kinds 7 to 12 are plain getters, one API key field each, for callers that need a
            // selector function.
            7 -> (value as CloudSettings).openRouterApiKey
            8 -> (value as CloudSettings).openAiApiKey
            9 -> (value as CloudSettings).anthropicApiKey
            10 -> (value as CloudSettings).geminiApiKey
            11 -> (value as CloudSettings).groqApiKey
            12 -> (value as CloudSettings).deepSeekApiKey
            // The new provider gets a random UUID as id and a name numbered from the current
            // count, so with two providers already present it is named Custom Provider 3; it
            // starts unverified, and the list is replaced through copy rather than changed in
            // place.
            13 -> (value as CloudSettings).let { settings -> settings.copy(customProviders = settings.customProviders + CustomCloudProvider(UUID.randomUUID().toString(), "Custom Provider " + (settings.customProviders.size + 1), "", "", emptyList(), false)) }
            // Kinds 14 to 25 come in pairs, one provider id each: the even kind adds the id to
            // verifiedProviders and the odd kind removes it, each returning a new CloudSettings
            // through copy.
            14 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders + "groq") }
            15 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders - "groq") }
            16 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders + "openai") }
            17 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders - "openai") }
            18 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders + "deepseek") }
            19 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders - "deepseek") }
            // This provider is tracked under two ids, so marking adds both google and gemini and
            // kind 21 removes both.
            20 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders + "google" + "gemini") }
            21 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders - "google" - "gemini") }
            22 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders + "anthropic") }
            23 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders - "anthropic") }
            24 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders + "openrouter") }
            25 -> (value as CloudSettings).let { settings -> settings.copy(verifiedProviders = settings.verifiedProviders - "openrouter") }
            26 -> {
                val jsonBuilder = value as JsonBuilder
                // coerceInputValues lets a null or unknown enum value fall back to the property
                // default, and ignoreUnknownKeys lets the input carry fields the model lacks, so
                // neither case throws during decoding.
                jsonBuilder.coerceInputValues = true
                jsonBuilder.ignoreUnknownKeys = true
                Unit
            }
            // Going through toFloat then toInt truncates toward zero, so 3.7 gives "3" and -2.5
            // gives "-2".
            27 -> (value as Number).toFloat().toInt().toString()
            // Same output as kind 27.
            28 -> (value as Number).toFloat().toInt().toString()
            else -> {
                // Kind 29 and any unlisted kind land here; truncation happens before the check, so
                // both 0 and 0.6 show Auto while 2.9 shows "2".
                val intValue = (value as Number).toFloat().toInt()
                if (intValue == 0) "Auto" else intValue.toString()
            }
        }
    }

    companion object {
        /**
         * Each shared instance fixes one kind, and invoke branches on that number, so a field only
         * does what its name says while its number matches the branch above.
         */
        @JvmField val enterOffsetForward = CloudSettingsMappers(0)
        @JvmField val exitOffsetForward = CloudSettingsMappers(1)
        @JvmField val enterOffsetBackward = CloudSettingsMappers(2)
        @JvmField val exitOffsetBackward = CloudSettingsMappers(3)
        @JvmField val stepTransition = CloudSettingsMappers(4)
        @JvmField val logoPainter = CloudSettingsMappers(5)
        @JvmField val providerDeselector = CloudSettingsMappers(6)
        @JvmField val openRouterKeyGetter = CloudSettingsMappers(7)
        @JvmField val openAiKeyGetter = CloudSettingsMappers(8)
        @JvmField val anthropicKeyGetter = CloudSettingsMappers(9)
        @JvmField val geminiKeyGetter = CloudSettingsMappers(10)
        @JvmField val groqKeyGetter = CloudSettingsMappers(11)
        @JvmField val deepSeekKeyGetter = CloudSettingsMappers(12)
        @JvmField val customProviderAdder = CloudSettingsMappers(13)
        @JvmField val groqVerifiedSetter = CloudSettingsMappers(14)
        @JvmField val groqVerifiedClearer = CloudSettingsMappers(15)
        @JvmField val openAiVerifiedSetter = CloudSettingsMappers(16)
        @JvmField val openAiVerifiedClearer = CloudSettingsMappers(17)
        @JvmField val deepSeekVerifiedSetter = CloudSettingsMappers(18)
        @JvmField val deepSeekVerifiedClearer = CloudSettingsMappers(19)
        @JvmField val geminiVerifiedSetter = CloudSettingsMappers(20)
        @JvmField val geminiVerifiedClearer = CloudSettingsMappers(21)
        @JvmField val anthropicVerifiedSetter = CloudSettingsMappers(22)
        @JvmField val anthropicVerifiedClearer = CloudSettingsMappers(23)
        @JvmField val openRouterVerifiedSetter = CloudSettingsMappers(24)
        @JvmField val openRouterVerifiedClearer = CloudSettingsMappers(25)
        @JvmField val jsonConfigurer = CloudSettingsMappers(26)
        @JvmField val wholeNumberFormatter = CloudSettingsMappers(27)
        @JvmField val wholeNumberFormatterAlt = CloudSettingsMappers(28)
        @JvmField val autoLabelFormatter = CloudSettingsMappers(29)
    }
}
