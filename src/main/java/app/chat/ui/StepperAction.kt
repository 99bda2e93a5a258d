package app.chat.ui

import androidx.compose.runtime.MutableIntState

// Sets the count to 1 or 2, or steps it down/up within 1..10.
class StepperAction(private val state: MutableIntState, private val kind: Int) : Function0<Unit> { override fun invoke() { when (kind) { 0 -> state.intValue = 1; 1 -> state.intValue = 2; 2 -> state.intValue = (state.intValue - 1).let { if (it < 1) 1 else it }; else -> state.intValue = (state.intValue + 1).let { if (it > 10) 10 else it } } } }
