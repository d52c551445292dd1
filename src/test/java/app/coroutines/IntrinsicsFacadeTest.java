/*
 * Checks that a coroutine created through IntrinsicsFacade does not run until it is first resumed.
 * When resumed, its block's return value completes the coroutine. If the block returns the
 * suspended marker, the completion is left untouched.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class IntrinsicsFacadeTest {

    /**
     * Records the last value the coroutine completed with; it stays null while nothing has
     * completed.
     */
    static class Recorder implements Continuation<Object> {
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object value) {
            result = value;
        }
    }

    @Test
    public void createdCoroutineRunsWhenResumedAndCanSuspend() {
        Recorder done = new Recorder();
        Function2<Object, Object, Object> twice = (receiver, continuation) -> (Integer) receiver * 2;
        // Created and intercepted but not started, so nothing has run yet.
        Continuation start = IntrinsicsFacade.intercepted(IntrinsicsFacade.createCoroutineUnintercepted(twice, 21, done));
        assertNull(done.result);
        // The first resume runs the block with receiver 21, which gives 42.
        start.resumeWith(Unit.INSTANCE);
        assertEquals(42, done.result);

        Recorder waiting = new Recorder();
        // Returning the suspended marker tells the machinery the block will resume later, so no
        // result is delivered.
        Function2<Object, Object, Object> suspend = (receiver, continuation) -> IntrinsicsFacade.getCoroutineSuspended();
        IntrinsicsFacade.intercepted(IntrinsicsFacade.createCoroutineUnintercepted(suspend, null, waiting)).resumeWith(Unit.INSTANCE);
        assertNull(waiting.result);
    }
}
