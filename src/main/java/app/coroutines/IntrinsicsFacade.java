/*
 * Gives Java callers static access to three Kotlin coroutine intrinsics; each method hands its
 * arguments straight to IntrinsicsKt and returns that result unchanged.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that forward unchanged to IntrinsicsKt.
 */
public abstract class IntrinsicsFacade {
    public static Continuation createCoroutineUnintercepted(Function2 block, Object receiver, Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    public static Continuation intercepted(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    /**
     * Returns the marker object that a suspending call gives back when it has suspended instead of
     * producing a value.
     */
    public static Object getCoroutineSuspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
