/*
 * Reads the text of each notebook source from the document store and pairs it with the source
 * name, skipping any source whose read returns null.
 */
package app.notebook.ui

import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.presentation.notebook.NotebookDetailViewModel

internal class SourceTextLoader(val notebook: Notebook,  val viewModel: NotebookDetailViewModel,  val mode: Int) {
    suspend fun load(): List<Pair<String, String>> {
        return notebook.sources.mapNotNull { source ->
            val content = viewModel.documentStore.readText(source.textPath)
            if (content != null) Pair(source.name, content) else null
        }
    }

}
