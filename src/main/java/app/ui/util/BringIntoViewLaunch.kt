package app.ui.util

import androidx.lifecycle.l0_2
import androidx.lifecycle.p0_2
import app.ui.util.j_2
import dc.e0_2
import dc.h0_2
import r1.v_2

// Starts both bring-into-view jobs on the scope and returns the second one.
fun launchBringIntoView(
    scope: e0_2,
    node: j_2,
    childCoordinates: v_2,
    boundsProvider: () -> Any?,
    request: bd.j_2,
): Any? {
    h0_2.w(scope, null, p0_2(node, childCoordinates, boundsProvider, null), 3)
    // Returns only the second launch's result; the first one's is dropped.
    return h0_2.w(scope, null, l0_2(node, request, null, 3), 3)
}
