/*
 * Calls the coroutine start and resume helpers from Java with a hand-written Continuation. One
 * test checks that a block's plain return value reaches the completion. The other checks that an
 * exception thrown while resuming is sent to a separate completion as a failure result.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class CoroutineStartersKtTest {

    /** Keeps what it was resumed with; resumeWith throws when a failure is given to it. */
    static class Recorder implements Continuation<Object> {
        /**
         * Holds the last value passed to resumeWith; it is set before any throw, so it is kept
         * even when resuming fails.
         */
        Object result;
        /**
         * When set, resumeWith throws it after recording the value.
         */
        RuntimeException failure;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object value) {
            result = value;
            if (failure != null) throw failure;
        }
    }

    @Test
    public void startsTheBlockOnItsReceiver() {
        Recorder completion = new Recorder();
        // The block returns at once without suspending, so its return value is what completes the
        // coroutine.
        Function2<Object, Object, Object> block = (receiver, continuation) -> receiver + "!";

        CoroutineStartersKt.startCancellableSafely(block, "go", completion, null);

        // "go" plus "!" reaches the completion directly.
        assertEquals("go!", completion.result);
    }

    @Test
    public void aFailingResumeGoesToTheFatalCompletion() {
        Recorder continuation = new Recorder();
        continuation.failure = new IllegalStateException("boom");
        Recorder fatal = new Recorder();

        // The continuation is resumed with Unit and throws. The throw is caught and given to the
        // fatal completion.
        CoroutineStartersKt.resumeWithCatch(continuation, fatal);

        assertEquals(kotlin.Unit.INSTANCE, continuation.result);
        // Result.Failure compares by the wrapped exception, so this matches the exact exception
        // that was thrown.
        assertEquals(ResultKt.createFailure(continuation.failure), fatal.result);
    }
}
