/*
 * Serves two different two-argument calls behind one Function2, chosen by kind, using the receiver
 * bound through FunctionReferenceImpl. Kind 0 starts a Hugging Face variant download on the view
 * model. Every other kind works out whether an ItemGroup entry can be selected and stores that in
 * SelectionState. Arguments of the wrong type fail with ClassCastException at the casts.
 */
package app.ui.models

import app.ui.grouping.ItemGroup
import app.ui.selection.SelectionState
import com.veldafen.ai.domain.model.HuggingFaceGgufVariant
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.presentation.model.ModelManagerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference; kind selects the referenced function.
class ModelManagerAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (kind) {
            0 -> {
                val summary = p0 as HuggingFaceModelSummary
                val variant = p1 as HuggingFaceGgufVariant
                (this.receiver as ModelManagerViewModel).downloadHuggingFaceVariant(summary, variant)
                // Unit is returned so that the download branch still satisfies the Any? result
                // type.
                return Unit
            }
            else -> {
                val group = p0 as ItemGroup
                // The index may arrive as any boxed Number, and it is narrowed to Int.
                val index = (p1 as Number).toInt()
                val state = this.receiver as SelectionState
                // Because && short-circuits, get is never called for a skipped index. For example,
                // skipped index 3 gives false without the item being read.
                val selected = !group.isSkipped(index) && group.get(index).isSelectable()
                state.selected = selected
                return selected
            }
        }
    }
}
