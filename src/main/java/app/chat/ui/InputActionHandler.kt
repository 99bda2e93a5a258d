/*
 * Handles one input event according to kind. Kind 1 hands on a plugin, kind 0 stores typed text
 * and reports it, and any other kind submits the stored text and clears it.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.ui.models.SettingsSection
import com.veldafen.ai.domain.model.Plugin

class InputActionHandler(val callback: ((Any?) -> Any?)?, val state: MutableState<Any?>, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (this.kind) {
            1 -> {
                // With no callback, the shared state falls back to SettingsSection.Home.
                val plugin = p1 as Plugin?
                if (this.callback != null)  this.callback.invoke(plugin);
                else this.state.value = SettingsSection.Home
            }

            0 -> {
                val value = p1 as String
                this.state.value = value
                this.callback!!.invoke(value)
            }
            else -> {
                val content = (this.state.value as String).trim()
                // Whitespace-only text such as "  " sends nothing and leaves the state unchanged.
                if (content.isNotEmpty()) {
                    this.callback!!.invoke(content)
                    this.state.value = ""
                }
            }
        }
    }
}
