package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Restart callback: kind 0 renders markdown text, otherwise an icon.
class CallbackComposable private constructor(private val kind: Int, private val value: Any?, private val style: Modifier, private val size: Long) : Function2<Composer, Int, Unit> { constructor(icon: i1.g_2, style: Modifier, size: Long, flags: Int) : this(1, icon, style, size); constructor(text: String, size: Long, style: Modifier, flags: Int) : this(0, text, style, size); override fun invoke(composer: Composer, changed: Int) { if (kind == 0) MarkdownRenderer.renderMarkdown(value as String, size, style, composer, m0.q_2.S(1)) else k0.u_2.b(value as i1.g_2, style, size, composer, m0.q_2.S(433)) } }
