/*
 * Stores the arguments for one of three calls and forwards them when invoked. The first
 * constructor takes a label, an e0.d_2 and a Boolean callback, with kind 0 meaning SwitchRow and 1
 * meaning ActionButton; the second fixes kind 2 for DragHitTester.Render.
 */
package app.appearance

import app.ui.compose.ActionButton
import me.DragHitTester

class SwitchLambda : (m0.l_2, Int) -> Unit {
    private val kind: Int
    private val value: Any // String label, or () -> Unit
    private val enabled: Boolean
    private val modifier: Any // e0.d_2 shape, or y0.m_2
    private val content: Function<*> // (Boolean) -> Unit, or u0.a_2
    private val changedFlags: Int

    constructor(
        value: String,
        enabled: Boolean,
        modifier: e0.d_2,
        content: (Boolean) -> Unit,
        changedFlags: Int,
        kind: Int,
    ) {
        this.kind = kind
        this.value = value
        this.enabled = enabled
        this.modifier = modifier
        this.content = content
        this.changedFlags = changedFlags
    }

    constructor(
        enabled: Boolean,
        value: () -> Unit,
        modifier: y0.m_2,
        content: u0.a_2,
        changedFlags: Int,
    ) {
        this.kind = 2
        this.enabled = enabled
        this.value = value
        this.modifier = modifier
        this.content = content
        this.changedFlags = changedFlags
    }

    /**
     * Fields are typed loosely, so each branch casts them back; a first-constructor instance with
     * any kind other than 0 or 1 reaches the Render branch, where casting its String value to a
     * function throws.
     */
    override fun invoke(composer: m0.l_2, changed: Int) {
        when (kind) {
            0 -> {
                // Every branch passes the composer received here and changedFlags with its lowest
                // bit set, run through m0.q_2.S.
                SwitchRow(
                    value as String, enabled, modifier as e0.d_2, content as (Boolean) -> Unit, composer,
                    m0.q_2.S(changedFlags or 1)
                )
            }
            1 -> {
                ActionButton(
                    value as String, enabled, modifier as e0.d_2, content as (Boolean) -> Unit, composer,
                    m0.q_2.S(changedFlags or 1)
                )
            }
            else -> {
                DragHitTester.Render(
                    enabled, value as () -> Unit, modifier as y0.m_2, content as u0.a_2, composer,
                    m0.q_2.S(changedFlags or 1)
                )
            }
        }
    }
}
