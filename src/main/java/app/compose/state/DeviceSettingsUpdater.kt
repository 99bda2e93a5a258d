/*
 * Turns one stored Float into either a horizontal offset or an edited DeviceSettingsEntity,
 * depending on kind. Every entity branch casts target, converts value with toInt and returns a
 * copy that changes exactly one field, which is the second through fifth as kind goes from 1 up to
 * any other value.
 */
package app.compose.state

import com.veldafen.ai.data.local.DeviceSettingsEntity
import kotlin.jvm.internal.Lambda
import kotlin.math.roundToInt

class DeviceSettingsUpdater(
    @JvmField val value: Float,
    @JvmField val kind: Int
) : Lambda<Any>(1), Function1<Any?, Any> {
    override fun invoke(target: Any?): Any {
        when (kind) {
            // roundToInt rounds half up, so 2.5f gives an x of 3, and it throws on NaN.
            0 -> {
                // Kind 0 ignores target and builds a new IntOffset from value alone.
                return androidx.compose.ui.unit.IntOffset(value.roundToInt(), 0)
            }
            1 -> {
                val entity = target as DeviceSettingsEntity
                // toInt truncates toward zero, so 2.9f becomes 2 and -1.7f becomes -1; NaN becomes
                // 0, and values out of range clamp to the Int limits.
                return entity.copy(
                    entity.component1(),
                    value.toInt()
                )
            }
            2 -> {
                val entity = target as DeviceSettingsEntity
                return entity.copy(
                    entity.component1(),
                    entity.component2(),
                    value.toInt()
                )
            }
            3 -> {
                val entity = target as DeviceSettingsEntity
                return entity.copy(
                    entity.component1(),
                    entity.component2(),
                    entity.component3(),
                    value.toInt()
                )
            }
            else -> {
                // Any kind not matched above, negative ones included, lands here and sets the
                // fifth field.
                val entity = target as DeviceSettingsEntity
                return entity.copy(
                    entity.component1(),
                    entity.component2(),
                    entity.component3(),
                    entity.component4(),
                    value.toInt()
                )
            }
        }
    }
}
