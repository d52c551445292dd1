/*
 * Starts or resumes a coroutine through cancellable dispatch. Any throwable raised while doing so
 * becomes a failed resumption of a completion continuation instead of reaching the caller.
 */
package app.coroutines;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutineStartersKt {
    /**
     * Creates the coroutine for block with receiver and completion, wraps it with its context's
     * interceptor and resumes it with Unit; onCancellation is passed to resumeCancellableWith
     * unchanged and may be null.
     */
    public static final void startCancellableSafely(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(ResultKt.createFailure(e));
        }

    }

    // Default-argument variant: bit 4 of the mask drops onCancellation.
    public static void startCancellableSafely$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCancellableSafely(block, receiver, completion, onCancellation);
    }

    /**
     * Resumes an existing continuation with Unit; here failures go to fatalCompletion, not to the
     * continuation being resumed.
     */
    public static final void resumeWithCatch(Continuation continuation, Continuation fatalCompletion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            // onCancellation stays at its default, null ($default is synthetic, not callable from Java).
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            fatalCompletion.resumeWith(ResultKt.createFailure(e));
        }

    }
}
