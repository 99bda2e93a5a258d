/*
 * Shows the GGUF variants of one Hugging Face model as the content of an animated visibility
 * block. It draws a spinner while loading, a message when the list is empty, and otherwise one row
 * per variant. Each row gets its download state from the shared map and a click handler bound to
 * its own variant. The invoke operator is an extension on AnimatedVisibilityScope, so it can only
 * be called from inside such a scope.
 */
package app.ui.models

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldafen.ai.R
import com.veldafen.ai.domain.model.DownloadState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import app.theme.AppUiColors

internal class GgufVariantsPanel(
    private val isLoading: Boolean,
    private val variants: List<HuggingFaceGgufVariant>,
    private val colors: AppUiColors,
    private val summary: HuggingFaceModelSummary,
    private val downloadStates: LinkedHashMap<String, DownloadState>,
    private val onDownload: (HuggingFaceGgufVariant) -> Unit,
) {
    @androidx.compose.runtime.Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Column(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Loading takes priority: while isLoading is true, no rows are drawn even if variants
            // already holds entries.
            if (isLoading) {
                Box(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = colors.accent,
                        strokeWidth = 2.dp,
                    )
                }
            } else {
                // This branch is reached only after loading has finished.
                if (variants.isEmpty()) {
                    Text(
                        text = stringResource(R.string.models_no_gguf_variants),
                        modifier = Modifier.padding(10.dp),
                        color = colors.text,
                        fontSize = 13.sp,
                    )
                } else {
                    variants.forEach { variant ->
                        // Download states are keyed by repo id and variant id.
                        val key = "hf:${summary.repoId}:${variant.id}"
                        // For repo id "org/model" and variant id "q4", the lookup key is
                        // "hf:org/model:q4". A variant with no entry in the map gets a null state.
                        val state = downloadStates[key]
                        // The lambda is remembered against onDownload and the variant, so
                        // recomposition reuses the same instance until either of them changes.
                        val onClick = remember(onDownload, variant) {
                                { onDownload(variant) }
                            }
                        GgufVariantRow(
                            summary = summary,
                            variant = variant,
                            state = state,
                            onDownload = onClick,
                        )
                    }
                }
            }
        }
    }

}
