/*
 * Reflective reference to ChatUiState.errorMessage, created once as a shared companion instance;
 * get casts its receiver to ChatUiState, so any other receiver fails the cast.
 */
package app.chat.ui

import kotlin.jvm.internal.PropertyReference1Impl

internal class ErrorPropertyReference(
    jClass: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : PropertyReference1Impl(jClass, name, signature, flags) {
    companion object {
        val errorPropertyRef = ErrorPropertyReference(
            ChatUiState::class.java,
            "errorMessage",
            "getErrorMessage()Ljava/lang/String;",
            0
        )
    }

    override fun get(receiver: Any?): Any? = (receiver as ChatUiState).errorMessage
}
