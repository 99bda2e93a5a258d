/*
 * Holds the resume state of GeneratedImageRepositoryImpl.exportToGallery_gIAlu_s and keeps the
 * repository in L$0 across the suspension. invokeSuspend records the value, flags label and
 * re-enters the export method. A result that is not the suspension marker is wrapped again as
 * kotlin.Result.
 */
package app.model.download;

import com.veldafen.ai.data.repository.GeneratedImageRepositoryImpl;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportToGalleryContinuation extends ContinuationImpl {
    public GeneratedImageRepositoryImpl L$0;
    public Object result;
    public int label;
    public final GeneratedImageRepositoryImpl this$0;

    public ExportToGalleryContinuation(GeneratedImageRepositoryImpl generatedImageRepositoryImpl, Continuation completion) {
        super(completion);
        this.this$0 = generatedImageRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object exportToGallery_gIAlu_s = this.this$0.exportToGallery_gIAlu_s(null, this);
        // For example, if the method answers a value v, the caller receives new Result(v);
        // COROUTINE_SUSPENDED is passed through as it is, so the caller keeps waiting.
        return exportToGallery_gIAlu_s == CoroutineSingletons.COROUTINE_SUSPENDED ? exportToGallery_gIAlu_s : new Result(exportToGallery_gIAlu_s);
    }
}
