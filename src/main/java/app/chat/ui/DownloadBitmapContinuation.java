/*
 * Fetches an image from url, decodes it with BitmapFactory, writes it to targetFile as PNG and
 * publishes the wrapped bitmap into resultState. Each run goes through create and then
 * invokeSuspend, which does all its work without suspending and returns a kotlin.Result. That
 * result holds Unit when the run finishes, even if nothing was saved, or the value n2.a0_2.m
 * builds from any caught throwable. The variant field picks one of two branches that perform the
 * same steps. The streams and the response are closed innermost first, and a failure at any step
 * skips the rest.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.settings.SettingsScreenKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Two-argument suspend lambda: the first argument is a CoroutineScope, the second the caller's
 * continuation.
 */
public final class DownloadBitmapContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Any value other than 0 takes the default branch, and create keeps 0 but turns every other
     * value into 1.
     */
    public final int variant;
    /**
     * Set by create from its scope argument; stays null on an instance built directly by the
     * constructor.
     */
    public Object scope;
    public final String url;
    public final File targetFile;
    /**
     * Written only after a bitmap was decoded and its file fully written; left as it was on every
     * failure or empty response.
     */
    public final m0.a1_2 resultState;

    /**
     * Argument order differs from field order: the file comes before the URL string.
     */
    public DownloadBitmapContinuation(int variant, File targetFile, String str, m0.a1_2 mutableState, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.variant = variant;
        this.url = str;
        this.targetFile = targetFile;
        this.resultState = mutableState;
    }

    /**
     * Builds the instance that actually runs, copying the captured file, URL and state and storing
     * the given scope; the receiver itself is not run here.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation continuation) {
        switch (this.variant) {
            case 0: {
                m0.a1_2 resultState = this.resultState;
                DownloadBitmapContinuation downloadBitmapContinuation = new DownloadBitmapContinuation(0, this.targetFile, this.url, resultState, continuation);
                downloadBitmapContinuation.scope = scope;
                return downloadBitmapContinuation;
            }
            default: {
                m0.a1_2 resultState = this.resultState;
                DownloadBitmapContinuation downloadBitmapContinuation = new DownloadBitmapContinuation(1, this.targetFile, this.url, resultState, continuation);
                downloadBitmapContinuation.scope = scope;
                return downloadBitmapContinuation;
            }
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.variant) {
            case 0: {
                // Both branches create a fresh instance and run it at once with Unit, returning
                // its Result directly since no step suspends.
                return ((DownloadBitmapContinuation) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            }
            default: {
                return ((DownloadBitmapContinuation) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object value) {
        int i = this.variant;
        Object unit = kotlin.Unit.INSTANCE;
        m0.a1_2 resultState = this.resultState;
        File targetFile = this.targetFile;
        String url = this.url;
        switch (i) {
            case 0: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                // A failed resume value is rethrown here, outside the try, so it reaches the
                // caller as a throw instead of inside a Result.
                kotlin.ResultKt.throwOnFailure(value);
                kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.scope;
                try {
                    // A new request and a new client are built from url on every run; the call
                    // chain yields the response object that is closed at the end.
                    bd.o0_2 requestBuilder = new bd.o0_2();
                    requestBuilder.h(url);
                    bd.p0_2 request = requestBuilder.b();
                    bd.l0_2 httpClient = new bd.l0_2();
                    final bd.v0_2 response = httpClient.b(request).f();
                    try {
                        // When response.w() is false, or the body field n is null, nothing is
                        // decoded and the run still ends with Unit.
                        if (response.w()) {
                            bd.y0_2 responseBody = response.n;

                            if (responseBody != null) {
                                InputStream inputStream = responseBody.f();
                                try {
                                    // decodeStream returns null for data it cannot decode; then no
                                    // file is written and resultState keeps its old value.
                                    Bitmap bitmapDecodeStream = BitmapFactory.decodeStream(inputStream);
                                    if (bitmapDecodeStream != null) {
                                        // FileOutputStream creates targetFile or truncates an
                                        // existing one, so an earlier image there is replaced.
                                        FileOutputStream outputStream = new FileOutputStream(targetFile);
                                        try {
                                            // PNG is lossless, so Android ignores the quality of
                                            // 100 here.
                                            bitmapDecodeStream.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        } catch (Throwable th) {
                                            // On a failure the stream and the throwable go to
                                            // x5.a_2.q before the rethrow; on success the stream
                                            // is closed explicitly below.
                                            x5.a_2.q(outputStream, th);
                                            throw th;
                                        }
                                        // The file is closed before resultState is updated, so the
                                        // state changes only after the PNG has been written out.
                                        outputStream.close();
                                        resultState.setValue(new e1.f_2(bitmapDecodeStream));
                                    }
                                } catch (Throwable th) {
                                    x5.a_2.q(inputStream, th);
                                    throw th;
                                }
                                // The input stream closes only after the state update, so it stays
                                // open while the file is written.
                                inputStream.close();
                            }
                        }
                    } catch (Throwable th) {
                        x5.a_2.q(response, th);
                        throw th;
                    }
                    // The response closes last; an exception from any close reaches the outer
                    // handler like any other failure.
                    response.close();
                } catch (Throwable th) {
                    // Any throwable from the request, decode, write or a close replaces Unit with
                    // what n2.a0_2.m returns, so the caller gets it inside the Result instead of
                    // as a throw.
                    unit = n2.a0_2.m(th);
                }
                return new kotlin.Result(unit);
            }
            // Performs the steps of branch 0 in the same order, adding only a read of
            // SettingsScreenKt.avatarGradients before resultState is set.
            default: {
                kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(value);
                kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.scope;
                try {
                    bd.o0_2 requestBuilder = new bd.o0_2();
                    requestBuilder.h(url);
                    bd.p0_2 request = requestBuilder.b();
                    bd.l0_2 httpClient = new bd.l0_2();
                    final bd.v0_2 response = httpClient.b(request).f();
                    try {
                        if (response.w()) {
                            bd.y0_2 responseBody = response.n;

                            if (responseBody != null) {
                                InputStream inputStream = responseBody.f();
                                try {
                                    Bitmap bitmapDecodeStream = BitmapFactory.decodeStream(inputStream);
                                    if (bitmapDecodeStream != null) {
                                        FileOutputStream outputStream = new FileOutputStream(targetFile);
                                        try {
                                            bitmapDecodeStream.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        } catch (Throwable th) {
                                            x5.a_2.q(outputStream, th);
                                            throw th;
                                        }
                                        outputStream.close();
                                        e1.f_2 imageBitmap = new e1.f_2(bitmapDecodeStream);
                                        List avatarGradients = SettingsScreenKt.avatarGradients;
                                        resultState.setValue(imageBitmap);
                                    }
                                } catch (Throwable th) {
                                    x5.a_2.q(inputStream, th);
                                    throw th;
                                }
                                inputStream.close();
                            }
                        }
                    } catch (Throwable th) {
                        x5.a_2.q(response, th);
                        throw th;
                    }
                    response.close();
                } catch (Throwable th) {
                    unit = n2.a0_2.m(th);
                }
                return new kotlin.Result(unit);
            }
        }
    }
}
