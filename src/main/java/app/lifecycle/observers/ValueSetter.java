package app.lifecycle.observers;

import kotlinx.coroutines.flow.FlowCollector;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutableStateImpl;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Writes every emitted value into the target state and returns Unit.INSTANCE.
 */
public final class ValueSetter implements FlowCollector {
    public final int type;
    public final MutableState target;

    public ValueSetter(MutableState target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        int i = this.type;
        MutableState state = this.target;
        // All four branches do the same thing, so type never changes the outcome; a target that is
        // not a SnapshotMutableStateImpl fails with ClassCastException.
        switch (i) {
            case 0:
                ((SnapshotMutableStateImpl)state).setValue(obj);
                return Unit.INSTANCE;
            case 1:
                ((SnapshotMutableStateImpl)state).setValue(obj);
                return Unit.INSTANCE;
            case 2:
                ((SnapshotMutableStateImpl)state).setValue(obj);
                return Unit.INSTANCE;
            default:
                ((SnapshotMutableStateImpl)state).setValue(obj);
                return Unit.INSTANCE;
        }
    }
}
