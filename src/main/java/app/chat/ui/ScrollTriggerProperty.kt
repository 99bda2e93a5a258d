/*
 * Reads scrollTrigger from a ChatUiState as a property reference. The shared instance records the
 * name and an int-returning getter signature.
 */
package app.chat.ui

import kotlin.jvm.internal.PropertyReference1Impl

class ScrollTriggerProperty(c: Class<*>, s: String, s1: String, i: Int) : PropertyReference1Impl(c, s, s1, i) {

    override fun get(obj: Any?): Any? {
        return (obj as ChatUiState).scrollTrigger
    }

    companion object {
        @JvmField
        val instance = ScrollTriggerProperty(ChatUiState::class.java, "scrollTrigger", "getScrollTrigger()I", 0)
    }
}
