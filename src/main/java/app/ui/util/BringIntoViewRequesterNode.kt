/*
 * Hooks each node into its requester's a: y0 calls l then b, z0 only l.
 */
package app.ui.util

import app.ui.util.a_2

class BringIntoViewRequesterNode(
    @JvmField var w: BringIntoViewRequesterImpl?,
) : a_2() {
    override fun y0() {
        val requester = w
        requester?.a?.l(this)
        requester?.a?.b(this)
        w = requester
    }

    override fun z0() {
        w?.a?.l(this)
    }
}
