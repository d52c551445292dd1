package scheduler;

/**
 * An IntervalTask that can ask for an early run: while isRunning() is true the executor runs it
 * at its next pass, calling onStop() first to clear the request.
 */
public interface PeriodicTask extends IntervalTask {
    void onStop();

    boolean isRunning();
}
