/*
 * A property reference that reads isGenerating from an untyped ChatUiState receiver.
 */
package app.chat.ui

import kotlin.jvm.internal.PropertyReference1Impl

object IsGeneratingProperty : PropertyReference1Impl(ChatUiState::class.java, "isGenerating", "isGenerating()Z", 0) {
    override fun get(obj: Any?): Any? = (obj as ChatUiState).isGenerating
}
