/*
 * Continuation object for FontLoader.resolve. invokeSuspend stores the value it resumes with and
 * ORs the top bit into state, leaving the lower bits unchanged. It then calls resolve again,
 * passing itself. This code does not touch the remaining fields.
 */
package app.compose.data;

import continuations.ContinuationBase;

import java.util.List;

public final class ResolveContinuation extends ContinuationBase {
    public int count;
    public int index;
    public FontLoader loader;
    public FontMatcher matcher;
    public final FontLoader owner;
    public List pending;
    public Object result;
    public int state;

    public ResolveContinuation(FontLoader fontLoader, ContinuationBase continuation) {
        super(continuation);
        this.owner = fontLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.resolve(this);
    }
}
