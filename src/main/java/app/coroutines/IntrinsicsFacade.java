package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that forward unchanged to IntrinsicsKt.
 */
public abstract class IntrinsicsFacade {
    public static Continuation createCoroutineUnintercepted(Function2 format, Object input, Continuation hints) {
        return IntrinsicsKt.createCoroutineUnintercepted(format, input, hints);
    }

    public static Continuation intercepted(Continuation content) {
        return IntrinsicsKt.intercepted(content);
    }

    public static Object getCoroutineSuspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
