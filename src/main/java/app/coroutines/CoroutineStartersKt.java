package app.coroutines;

import functions.OneArgFunction;
import functions.TwoArgFunction;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import results.ResultBox;
import results.ResultFailures;
import results.UnitValue;

import continuations.Resumable;

import app.qrcode.encode.QrEncoder;

public abstract class CoroutineStartersKt {
    /**
     * Starts block on receiver through the interceptor and resumes it with Unit. Anything thrown
     * while creating or dispatching reaches completion as a failure result rather than the caller.
     */
    public static final void startCancellableSafely(TwoArgFunction block, Object receiver, Resumable completion, OneArgFunction onCancellation) {
        try {
            Resumable intercepted = QrEncoder.prepare(QrEncoder.encode(block, receiver, completion));
            ResultBox.Companion companion = ResultBox.COMPANION;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, ResultBox.box(UnitValue.INSTANCE), onCancellation);
        } catch (Throwable e) {
            ResultBox.Companion companion = ResultBox.COMPANION;
            completion.resumeWith(ResultBox.box(ResultFailures.createFailure(e)));
        }

    }

    // Default-argument variant: bit 4 of the mask drops onCancellation.
    public static void startCancellableSafely$default(TwoArgFunction block, Object receiver, Resumable completion, OneArgFunction onCancellation, int mask, Object marker) {
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCancellableSafely(block, receiver, completion, onCancellation);
    }

    /**
     * Like startCancellableSafely but for an existing continuation. Failures during dispatch go to
     * fatalCompletion, which need not be the continuation itself.
     */
    public static final void resumeWithCatch(Resumable continuation, Resumable fatalCompletion) {
        try {
            Resumable intercepted = QrEncoder.prepare(continuation);
            ResultBox.Companion companion = ResultBox.COMPANION;
            // Mask 2 leaves onCancellation at its default.
            DispatchedContinuationKt.resumeCancellableWith$default(intercepted, ResultBox.box(UnitValue.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            ResultBox.Companion companion = ResultBox.COMPANION;
            fatalCompletion.resumeWith(ResultBox.box(ResultFailures.createFailure(e)));
        }

    }
}
