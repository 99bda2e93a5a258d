/*
 * Holds a composable lambda and draws it inside one of three containers chosen by the kind fixed
 * at construction.
 */
package app.lambdas

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import app.ui.content.ContentContainer
import app.ui.content.ContentDefaults
import app.ui.layout.SectionContainer

/**
 * Places [content] in the container selected by [kind].
 */
class ComposableContent(
    val content: @Composable () -> Unit,
    changedFlags: Int,
    val kind: Int,
) {
    /**
     * Defaults to kind 1, so Content draws the lambda inside a plain Box.
     */
    constructor(content: @Composable () -> Unit) : this(content, 0, 1)

    init {
        if (kind == 2) {
            ContentDefaults.size
            ContentDefaults.size
        }
    }

    @Composable
    fun Content() {
        // Any kind besides 0 and 1, negative values included, falls through to ContentContainer.
        when (kind) {
            0 -> SectionContainer(content)
            1 -> Box {
                content()
            }
            else -> {
                ContentDefaults.size
                ContentDefaults.size
                ContentContainer(content)
            }
        }
    }
}
