/*
 * Evaluates one script on the engine's shared context inside a coroutine for
 * QuickJsEngine.evaluateForResponse, returning whatever the context produced. Failures are logged
 * with the script text and sent to each engine listener, and the job then completes with null
 * rather than throwing.
 */
package com.draratix.android.sdk.core.js;

import com.draratix.android.sdk.utility.DraraTixLog;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(
        c = "com.draratix.android.sdk.core.js.QuickJSEngine$evaluateForResponse$2",
        f = "QuickJSEngine.kt",
        l = {},
        m = "invokeSuspend"
)
public final class EvaluateForResponseJob extends SuspendLambda implements kotlin.jvm.functions.Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final String script;
    public final QuickJsEngine engine;

    @Nullable
    public final Object invoke(@NotNull CoroutineScope scope, @Nullable Continuation<? super Object> continuation) {
        // Runs the body of a fresh copy made by create, so each call starts with its own job bound
        // to the given continuation.
        return ((EvaluateForResponseJob)(Continuation)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(@NotNull Object result) {
        ResultKt.throwOnFailure(result);
        DraraTixLog.d("Evaluating " + script);
        // Left null on a missing context or an exception, so callers see the same null for a
        // failed script as for one that returned nothing.
        Object response = null;

        try {
            if(engine.quackContext != null) {
                response = engine.quackContext.evaluate(this.script);
            }
        } catch (Exception e) {
            DraraTixLog.e("Evaluate " + script + " failed with exception " + e, e);
            for (final JsEngineListener listener : engine.listeners) {
                String msg = e.getLocalizedMessage();
                // getLocalizedMessage can be null; the stack trace rendered as text stands in so
                // every listener gets a message.
                if (msg == null) {
                    msg = Arrays.toString(e.getStackTrace());
                }
                listener.onError(msg);
            }
        }

        return response;
    }

    public EvaluateForResponseJob(final String script, final QuickJsEngine engine, final Continuation<? super EvaluateForResponseJob> c) {
        super(2, (Continuation)c);
        this.engine = engine;
        this.script = script;
    }

    @NotNull
    public final Continuation<Unit> create(@Nullable Object value, @NotNull Continuation<?> c) {
        return (Continuation) new EvaluateForResponseJob(this.script, this.engine, (Continuation)c);
    }
}
