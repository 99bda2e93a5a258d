package app.chat.ui

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.runtime.MutableState

/**
 * Copies [code] to the clipboard as plain text labelled "code" and marks it as copied.
 */
internal fun ClipboardCopyAction(clipboardManager: ClipboardManager, code: String, copiedCode: MutableState<Boolean>): () -> Unit = {
    val clip = ClipData.newPlainText("code", code)
    clipboardManager.setPrimaryClip(clip)
    copiedCode.value = true
}

/**
 * Copies [formula] to the clipboard as plain text labelled "formula" and marks it as copied.
 */
internal fun ClipboardFormulaCopyAction(clipboardManager: ClipboardManager, formula: String, copiedFormula: MutableState<Boolean>): () -> Unit = {
    val clip = ClipData.newPlainText("formula", formula)
    clipboardManager.setPrimaryClip(clip)
    copiedFormula.value = true
}
