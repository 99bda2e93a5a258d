package app.ui.util

import ac.j_2
import app.ui.util.c_2
import app.ui.util.d_2
import d1.g_2
import o0.f_2

class BringIntoViewRequesterImpl {
    @JvmField
    val a = f_2(arrayOfNulls<BringIntoViewRequesterNode>(16))

    // Asks the parent of every attached node, one after another, to bring the rect into view.
    suspend fun a(rect: g_2?) {
        val size = a.d
        if (size <= 0) return
        val content = a.b
        for (index in 0 until size) {
            val node = content[index] as BringIntoViewRequesterNode
            // A null result from c(c_2.a) falls back to the node's own u.
            val parent = node.c(c_2.a) as d_2? ?: node.u
            // Nodes with a null v, or whose v.l() is false, are skipped and the loop moves on.
            val coordinates = node.v?.takeIf { it.l() } ?: continue
            parent.S(coordinates, j_2(rect, 3, node))
        }
    }
}
