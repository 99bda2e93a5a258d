/*
 * Maps one raw control value to what a setting expects, using a fixed table of kinds, and calls
 * onValueChange with the result. Numeric kinds convert, clamp or index into lookup tables. String
 * kinds parse text fields or map option keys to codes inside updater objects, and boolean kinds
 * wrap the flag in an updater. Kinds 0 to 19 return Unit, while any other kind treats the input as
 * a Source and returns a new Registration with a fresh id.
 */
package app.chat.ui

import app.compose.state.DeviceSettingsUpdater as FloatSettingUpdater
import app.settings.DeviceSettingsFlagUpdater
import com.veldafen.ai.DeviceSettingsUpdater
import com.veldafen.ai.domain.model.ImageAspectRatio
import registry.IdCounter
import registry.Registration
import registry.Source

/**
 * Turns the raw value of a settings control into the value or update that [kind] stands for
 * and passes it to [onValueChange].
 */
class SettingsChangeHandler(
    val kind: Int,
    val onValueChange: (Any?) -> Any
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val value = (p1 as Number).toInt()
                val ratios = aspectRatios
                // getOrElse covers both ends: index 1 gives LANDSCAPE, while 4 or -1 give SQUARE.
                onValueChange(ratios.getOrElse(value) { ImageAspectRatio.SQUARE })
                return Unit
            }
            1 -> {
                val value = (p1 as Number).toInt()
                // Index 0 gives 512, index 1 gives 384, and 2 or any other index gives 256.
                onValueChange(when(value) { 0 -> 512; 1 -> 384; 2 -> 256; else -> 256 })
                return Unit
            }
            2 -> {
                val value = (p1 as Number).toFloat()
                // toInt drops the fraction toward zero, so 3.9 becomes 3 and -2.5 becomes -2.
                onValueChange(value.toInt())
                return Unit
            }
            3 -> {
                val value = p1 as String
                // When toIntOrNull returns null, nothing is sent. Otherwise the value goes through
                // coerceIn with bounds 1 and 50.
                value.toIntOrNull()?.let { onValueChange(it.coerceIn(1, 50)) }
                return Unit
            }
            4 -> {
                val value = p1 as String
                // Same pattern with a float: "20.5" sends 15.0, "0.2" sends 1.0, and unparseable
                // text sends nothing. Kind 5 below does the same within 0..1, so "1.5" sends 1.0.
                value.toFloatOrNull()?.let { onValueChange(it.coerceIn(1.0f, 15.0f)) }
                return Unit
            }
            5 -> {
                val value = p1 as String
                value.toFloatOrNull()?.let { onValueChange(it.coerceIn(0.0f, 1.0f)) }
                return Unit
            }
            6 -> {
                val value = p1 as String
                // Unparseable text sends -1, so "abc" and "-1" reach onValueChange as the same
                // value.
                onValueChange(value.toLongOrNull() ?: -1L)
                return Unit
            }
            7 -> {
                val value = (p1 as Number).toInt()
                // Only 0 selects Ask; 1, 2 or any other number selects Imagine.
                onValueChange(if (value == 0) ChatMode.Ask else ChatMode.Imagine)
                return Unit
            }
            8 -> {
                val value = (p1 as Number).toFloat()
                onValueChange(value)
                return Unit
            }
            9 -> {
                val value = p1 as String
                // "cpu" maps to 0, "opencl" to 1, and any other string to -1.
                onValueChange(DeviceSettingsUpdater(when(value) { "cpu" -> 0; "opencl" -> 1; else -> -1 }, 6))
                return Unit
            }
            10 -> {
                val value = (p1 as Number).toFloat()
                // Kinds 10 to 13 differ only in the second argument, 1 to 4, which is passed
                // alongside the same raw float.
                onValueChange(FloatSettingUpdater(value, 1))
                return Unit
            }
            11 -> {
                val value = (p1 as Number).toFloat()
                onValueChange(FloatSettingUpdater(value, 2))
                return Unit
            }
            12 -> {
                val value = (p1 as Number).toFloat()
                onValueChange(FloatSettingUpdater(value, 3))
                return Unit
            }
            13 -> {
                val value = (p1 as Number).toFloat()
                onValueChange(FloatSettingUpdater(value, 4))
                return Unit
            }
            14 -> {
                val value = p1 as String
                onValueChange(DeviceSettingsUpdater(when(value) { "on" -> 1; "off" -> 0; else -> -1 }, 7))
                return Unit
            }
            15 -> {
                val value = p1 as String
                // Kinds 15 and 16 share this table and differ only in the tag, 8 or 9. Any string
                // other than the three listed maps to 1.
                val type = when(value) { "f32" -> 0; "q4_0" -> 2; "q8_0" -> 8; else -> 1 }
                onValueChange(DeviceSettingsUpdater(type, 8))
                return Unit
            }
            16 -> {
                val value = p1 as String
                val type = when(value) { "f32" -> 0; "q4_0" -> 2; "q8_0" -> 8; else -> 1 }
                onValueChange(DeviceSettingsUpdater(type, 9))
                return Unit
            }
            17 -> {
                val value = p1 as Boolean
                onValueChange(DeviceSettingsFlagUpdater(value, 0))
                return Unit
            }
            18 -> {
                val value = p1 as Boolean
                onValueChange(DeviceSettingsFlagUpdater(value, 1))
                return Unit
            }
            19 -> {
                val value = p1 as Boolean
                onValueChange(DeviceSettingsFlagUpdater(value, 2))
                return Unit
            }
            else -> {
                val callback = p1 as Source
                // Ids are handed out under a shared lock.
                val id = synchronized(IdCounter.lock) { IdCounter.nextId++ }
                return Registration(id, callback, onValueChange)
            }
        }
    }

}

/**
 * Must stay index-aligned with aspectRatioLabels (ImageSettingsSheet.kt): the index found here
 * selects the label at the same position, e.g. index 1 is LANDSCAPE and "16:9".
 */
internal val aspectRatios = listOf(
    ImageAspectRatio.SQUARE,
    ImageAspectRatio.LANDSCAPE,
    ImageAspectRatio.PORTRAIT_STORY,
    ImageAspectRatio.LANDSCAPE_PHOTO
)
