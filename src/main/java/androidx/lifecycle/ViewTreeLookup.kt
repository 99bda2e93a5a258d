/*
 * Supplies four function objects for walking a view tree. Two return a view's parent when that
 * parent is a View. The other two read the lifecycle owner or the view-model store owner from the
 * view's tags. Each returns null when the value has another type. All four share one class, and
 * the index picks the branch in invoke, with any index other than 0 to 2 reading the view-model
 * store owner.
 */
package androidx.lifecycle

import android.view.View
import com.veldafen.ai.R
import kotlin.jvm.internal.Lambda

class ViewTreeLookup(
    arity: Int,
    val index: Int
) : Lambda<Any?>(arity), Function1<Any?, Any?> {

    companion object {
        @JvmField
        val PARENT_OF_CURRENT = ViewTreeLookup(1, 0)
        @JvmField
        val LIFECYCLE_OWNER_FINDER = ViewTreeLookup(1, 1)
        @JvmField
        val PARENT_OF_VIEW = ViewTreeLookup(1, 2)
        @JvmField
        val VIEW_MODEL_STORE_FINDER = ViewTreeLookup(1, 3)
    }

    override fun invoke(obj: Any?): Any? {
        return when (index) {
            0 -> { // getParentOfCurrentView
                val view = obj as View
                view.parent as? View
            }
            1 -> { // getLifecycleOwnerOfView
                val view = obj as View
                view.getTag(R.id.view_tree_lifecycle_owner) as? LifecycleOwner
            }
            2 -> { // getParentOfView
                val view = obj as View
                view.parent as? View
            }
            else -> { // getViewModelStoreOwnerOfView
                val view = obj as View
                view.getTag(R.id.view_tree_view_model_store_owner) as? ViewModelStoreOwner
            }
        }
    }
}
