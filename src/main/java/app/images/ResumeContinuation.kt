/*
 * Keeps the suspended state of ImageViewsKt.awaitLifecycleState across suspension in its fields.
 * Each resume stores the result, sets the label's top bit and calls back into that function with a
 * null first argument and this continuation.
 */
package app.images

import androidx.lifecycle.p_2
import app.ui.compose.ImageViewsKt
import coroutines.ContinuationBase
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.h0_2

class ResumeContinuation(completion: Continuation<Any?>?) : ContinuationBase(completion) {
    @JvmField
    var lifecycle: p_2? = null

    @JvmField
    var ref: h0_2? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Marks the continuation as resumed
        this.label = this.label or Int.MIN_VALUE
        return ImageViewsKt.awaitLifecycleState(null, this)
    }
}
