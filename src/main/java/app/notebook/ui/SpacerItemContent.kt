package app.notebook.ui

import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.lazy.LazyItemScope
import kotlin.jvm.functions.Function3

/**
 * Every call emits the same content and never reads the item scope, so one shared object serves
 * all uses.
 */
object SpacerItemContent : Function3<LazyItemScope, m0.l_2, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: m0.l_2, changed: Int) {
        // Nothing changed and the composer may skip: jump to the end of the group
        if ((changed and 0x11) == 16 && (composer as m0.p_2).D()) {
            composer.P()
        } else {
            n2.i_2.e(composer, d_2.g(y0.m_2.Companion, 24))
        }
    }
}
