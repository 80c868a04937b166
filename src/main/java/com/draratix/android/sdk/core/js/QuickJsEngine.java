/*
 * Runs JavaScript through one QuackContext that is created in the constructor and shared by every
 * evaluation path. evaluate runs on the caller's thread, while evaluateAsync, evaluateForResponse
 * and loadSharedJs hand a job to withContext on the injected dispatcher, and those jobs read this
 * engine's quackContext and listeners directly. Every path does nothing when the context is null,
 * and script exceptions are logged and passed as text to each listener instead of being thrown.
 */
package com.draratix.android.sdk.core.js;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.koushikdutta.quack.JavaScriptObject;
import com.koushikdutta.quack.QuackContext;

import shared.sdk.core.data.errors.ClientErrorController;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 *  The QuickJS JavaScript Engine. Implementation of JsEngine interface.
 */
public final class QuickJsEngine implements JsEngine {

    /**
     * Stays null when creation fails; every method and job checks it before use.
     */
    public QuackContext quackContext;
    public final CoroutineDispatcher dispatcher;
    /**
     * Listeners are notified in insertion order for each failed script; a listener added twice is
     * notified twice, and remove drops only its first copy.
     */
    public final List<JsEngineListener> listeners;

    public QuickJsEngine(@NotNull final CoroutineDispatcher defaultDispatcher)
    {
        dispatcher = defaultDispatcher;

        quackContext = null;
        // Catching Error lets a failed context creation be logged while construction still
        // completes, leaving an engine whose calls do nothing.
        try {
            quackContext = QuackContext.create();
        } catch (final Error e) {
            DraraTixLog.e("Error creating context: " + e);
        }

        listeners = new ArrayList<>();
    }

    @Override
    final public void close()
    {
        if(quackContext != null)
            quackContext.close();
    }

    @Override
    final public void addListener(@NotNull final JsEngineListener listener)
    {
        listeners.add(listener);
    }

    @Override
    final public void removeListener(@NotNull final JsEngineListener listener)
    {
        listeners.remove(listener);
    }

    public void onClientError(final ClientErrorController clientErrorController)
    {
    }

    @Override
    final public boolean isReady()
    {
        return quackContext != null;
    }

    @Override
    final public Object evaluate(@NotNull final String script)
    {
        // Stays null on a missing context or an exception, so a null return cannot tell a failure
        // from a script that yielded null.
        Object result = null;
        DraraTixLog.d("Evaluating script " + script);

        try {
            if(quackContext != null)
                result = quackContext.evaluate(script);
        } catch (Exception e) {
            DraraTixLog.e("Evaluate " + script + " failed with exception " + e, e);
            for (final JsEngineListener listener : listeners) {
                String msg = e.getLocalizedMessage();
                // With no localized message, the stack trace rendered as text is sent instead, so
                // listeners always get a non-null string.
                if (msg == null) {
                    msg = Arrays.toString(e.getStackTrace());
                }
                listener.onError(msg);
            }
        }

        return result;
    }

    @Override
    final public Object evaluateAsync(@NotNull final String script, final Continuation<? super Unit> c)
    {
        final Object result = BuildersKt.withContext(dispatcher, new EvaluateScriptJob(script, this, null), c);
        // The suspension marker is passed back unchanged so the caller suspends; any finished
        // value is replaced by Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Nullable
    @Override
    final public Object evaluateForResponse(@NotNull final String script, final Continuation<Object> c)
    {
        // Returns the job's result, which is the evaluated object or null, or passes the
        // suspension marker back as is.
        return BuildersKt.withContext(dispatcher, new EvaluateForResponseJob(script, this, null), c);
    }

    @Override
    final public void exposeToGlobal(@NotNull final Object impl, @NotNull final String objectName)
    {
        // Without a context the object is silently not exposed.
        if(quackContext != null)
        {
            final JavaScriptObject javaScriptObject = quackContext.getGlobalObject();
            if(javaScriptObject != null)
                javaScriptObject.set(objectName, impl);
        }
    }

    @Override
    final public Object loadSharedJs(@NotNull final String script, final Continuation<? super Boolean> c)
    {
        // Resolves to true only when the context exists and the script evaluates without an
        // exception.
        return BuildersKt.withContext(dispatcher, new LoadSharedJsJob(script, null), c);
    }

    /**
     * Inner class, so it reads the enclosing engine's fields directly instead of being handed the
     * engine like the top-level jobs.
     */
    @DebugMetadata(
            c = "com.draratix.android.sdk.core.js.QuickJSEngine$loadSharedJS$2",
            f = "QuickJSEngine.kt",
            l = {},
            m = "invokeSuspend"
    )
    final class LoadSharedJsJob extends SuspendLambda implements kotlin.jvm.functions.Function2<CoroutineScope, Continuation<? super Boolean>, Object> {
        private final String script;

        @Nullable
        public final Object invoke(@NotNull CoroutineScope scope, @Nullable Continuation<? super Boolean> continuation) {
            // Builds a fresh job bound to the given continuation and runs its body at once with
            // Unit as the resume value.
            return ((LoadSharedJsJob)(Continuation)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }

        public final Object invokeSuspend(@NotNull Object result) {
            // Rethrows if the resume value carries a failure.
            ResultKt.throwOnFailure(result);

            if(quackContext == null)
            {
                DraraTixLog.e("There was an error creating the JS Interpreter");
                return Boxing.boxBoolean(false);
            }

            // add shared JS lib
            try {
                quackContext.evaluate(this.script);
            } catch (Exception e) {
                DraraTixLog.e("Error loading shared code");
                for (final JsEngineListener listener : listeners)
                {
                    String msg = e.getLocalizedMessage();
                    if(msg == null)
                        msg = Arrays.toString(e.getStackTrace());
                    listener.onError(msg);
                }
                return Boxing.boxBoolean(false);
            }
            return Boxing.boxBoolean(true);
        }

        LoadSharedJsJob(final String script, final Continuation<? super LoadSharedJsJob> c) {
            super(2, (Continuation)c);
            this.script = script;
        }

        @NotNull
        public final Continuation<Unit> create(@Nullable Object value, @NotNull Continuation<?> c) {
            return (Continuation) new LoadSharedJsJob(this.script, (Continuation)c);
        }
    }
}
