/*
 * Reads excessLocalModels from a ChatUiState as a property reference. The shared instance records
 * the property name and a getter signature that returns a List.
 */
package app.chat.ui

import kotlin.jvm.internal.PropertyReference1Impl

class ExcessLocalModelsProperty(c: Class<*>, s: String, s1: String, i: Int) : PropertyReference1Impl(c, s, s1, i) {

    override fun get(obj: Any?): Any? {
        return (obj as ChatUiState).excessLocalModels
    }

    companion object {
        @JvmField
        val instance = ExcessLocalModelsProperty(ChatUiState::class.java, "excessLocalModels", "getExcessLocalModels()Ljava/util/List;", 0)
    }
}
