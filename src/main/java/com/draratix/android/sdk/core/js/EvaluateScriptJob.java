/*
 * Runs one script on the engine's shared context as the body of a coroutine, which
 * QuickJsEngine.evaluateAsync dispatches through withContext. Any result is discarded, and errors
 * are reported to the engine's listeners rather than thrown.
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
        c = "com.draratix.android.sdk.core.js.QuickJSEngine$evaluate$2",
        f = "QuickJSEngine.kt",
        l = {},
        m = "invokeSuspend"
)
public final class EvaluateScriptJob extends SuspendLambda implements kotlin.jvm.functions.Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String script;
    public final QuickJsEngine engine;

    @Nullable
    public final Object invoke(@NotNull CoroutineScope scope, @Nullable Continuation<? super Unit> continuation) {
        // create copies the script and engine into a new job bound to the continuation, and that
        // copy's body runs immediately.
        return ((EvaluateScriptJob)(Continuation)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(@NotNull Object result) {
        // Rethrows if the resume value carries a failure before any script runs.
        ResultKt.throwOnFailure(result);
        DraraTixLog.d("Evaluating " + script);

        try {
            // A null context makes the job finish with Unit without evaluating anything.
            if(engine.quackContext != null)
                engine.quackContext.evaluate(this.script);
        } catch (Exception e) {
            DraraTixLog.e("Exception  " + e);
            for (final JsEngineListener listener : engine.listeners) {
                String msg = e.getLocalizedMessage();
                // Falls back to the stack trace as text when the exception has no message, so
                // onError never receives null.
                if (msg == null) {
                    msg = Arrays.toString(e.getStackTrace());
                }
                listener.onError(msg);
            }
        }

        return Unit.INSTANCE;
    }

    public EvaluateScriptJob(final String script, final QuickJsEngine engine, final Continuation<? super EvaluateScriptJob> c) {
        // Arity 2 matches the scope and continuation taken by invoke.
        super(2, (Continuation)c);
        this.engine = engine;
        this.script = script;
    }

    @NotNull
    public final Continuation<Unit> create(@Nullable Object value, @NotNull Continuation<?> c) {
        return (Continuation) new EvaluateScriptJob(this.script, this.engine, (Continuation)c);
    }
}
