/*
 * Acts as a one-argument callback whose kind decides how the argument reaches state: 0 stores a
 * String, 1 stores a SubscriptionTier, 2 passes a Float to the function held in state and returns
 * its result, and any other kind stores a copy of a Configuration.
 */
package app.settings

import android.content.res.Configuration
import com.veldafen.ai.domain.model.SubscriptionTier

class SettingsValueSetter(
    @JvmField val state: androidx.compose.runtime.MutableState<Any?>,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        return when (this.kind) {
            0 -> {
                val value = value as String
                this.state.value = value 
                Unit
            }

            1 -> {
                val value = value as SubscriptionTier
                this.state.value = value 
                Unit
            }

            2 -> {
                // Any Number is accepted; e.g. an Int 3 becomes 3.0f.
                val value = (value as Number).toFloat()
                (this.state.value as Function1<Float, Float>).invoke(value)
            }

            else -> {
                val value = value as Configuration
                // A new Configuration is built from the argument, so later changes to the caller's
                // object do not appear in state.
                this.state.value = Configuration(value)
                Unit
            }
        }
    }
}
