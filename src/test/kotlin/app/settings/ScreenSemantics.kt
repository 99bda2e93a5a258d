package app.settings

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The semantics roots of the activity's composition and of every dialog showing over it. */
@OptIn(ExperimentalComposeUiApi::class)
private fun roots(activity: Activity): List<SemanticsNode> {
    fun View.root(): ViewRootForTest? = this as? ViewRootForTest ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.root() }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
    // Robolectric draws no frames, so the content is measured (its lazy items composed) here.
    return windows.mapNotNull { it.root() }.map { it.measureAndLayoutForTest(); it.semanticsOwner.unmergedRootSemanticsNode }
}

private fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

/** The texts on screen, joined with "|". */
internal fun shown(activity: Activity): String = roots(activity).flatMap { it.texts() }.joinToString("|")

/**
 * Clicks the innermost clickable element showing [label]: the last of them on screen when [last], in the topmost window
 * showing it (a sheet) when [topmostFirst].
 */
internal fun click(activity: Activity, label: String, last: Boolean = false, topmostFirst: Boolean = false) {
    fun SemanticsNode.find(): List<SemanticsNode> =
        children.flatMap { it.find() }.ifEmpty { listOfNotNull(takeIf { SemanticsActions.OnClick in config && label in texts() }) }
    val found = roots(activity).let { if (topmostFirst) it.reversed() else it }.flatMap { it.find() }
    val node = (if (last) found.lastOrNull() else found.firstOrNull()) ?: error("nothing clickable shows $label in: ${shown(activity)}")
    node.config[SemanticsActions.OnClick].action!!.invoke()
}

/** Clicks the element described [label] inside the innermost clickable element showing [text]. */
internal fun Activity.tapIn(text: String, label: String) {
    fun SemanticsNode.row(): SemanticsNode? = children.firstNotNullOfOrNull { it.row() } ?: takeIf { SemanticsActions.OnClick in config && text in texts() }
    fun SemanticsNode.described(): SemanticsNode? =
        takeIf { label in config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } ?: children.firstNotNullOfOrNull { it.described() }
    var node = roots(this).firstNotNullOfOrNull { it.row() }?.described() ?: error("no $label by $text in: ${shown(this)}")
    while (SemanticsActions.OnClick !in node.config) node = node.parent!!
    node.config[SemanticsActions.OnClick].action!!.invoke()
}

/** Types [text] into the last text field on screen holding [current]. */
internal fun Activity.typeInto(current: String, text: String) {
    fun SemanticsNode.fields(): List<SemanticsNode> =
        listOfNotNull(takeIf { SemanticsActions.SetText in config && config.getOrNull(SemanticsProperties.EditableText)?.text == current }) +
            children.flatMap { it.fields() }
    val field = roots(this).flatMap { it.fields() }.lastOrNull() ?: error("no field holding '$current' in: ${shown(this)}")
    field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}

/** Clicks the [index]th of the last [of] clickable elements of the topmost window (a sheet) that show no text or description: colour swatches. */
internal fun clickSwatch(activity: Activity, index: Int, of: Int) {
    fun SemanticsNode.unlabelled(): List<SemanticsNode> =
        listOfNotNull(takeIf { SemanticsActions.OnClick in config && texts().isEmpty() && SemanticsProperties.ContentDescription !in config }) +
            children.flatMap { it.unlabelled() }
    roots(activity).last().unlabelled().takeLast(of)[index].config[SemanticsActions.OnClick].action!!.invoke()
}
