/*
 * Flow that wraps an upstream flow. On collection it puts a TransformingCollector, which carries
 * the tag and a mode, between the upstream and the caller's collector. Kind 0 uses mode 0, and any
 * other kind uses mode 1.
 */
package app.ui.models;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class TaggedFlow implements Flow {
    public final int kind;
    public final String tag;
    public final Flow upstream;

    public TaggedFlow(Flow flow, String tag, int kind) {
        this.kind = kind;
        this.upstream = flow;
        this.tag = tag;
    }

    @Override
    public final Object collect(FlowCollector emitter, Continuation continuation) {
        int i = this.kind;
        String str = this.tag;
        Flow flow = this.upstream;
        switch (i) {
            case 0: {
                TransformingCollector transformingCollector = new TransformingCollector(emitter, str, 0);
                Object collect = flow.collect(transformingCollector, continuation);
                // A suspended upstream collection returns the suspension marker so the caller
                // suspends too; any other result is replaced by Unit.
                return collect != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collect;
            }
            default: {
                TransformingCollector transformingCollector = new TransformingCollector(emitter, str, 1);
                Object collect = flow.collect(transformingCollector, continuation);
                return collect != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collect;
            }
        }
    }
}
