package jobs;

/**
 * A job that BackgroundExecutor starts every getInterval() ms until it is disposed. start() must
 * not block: a job that works longer runs on a thread of its own and reports !isIdle() meanwhile.
 */
public interface Startable {
    boolean isIdle();

    void start();

    int getInterval();

    boolean isDisposed();
}
