package app.background;

/**
 * A one-shot job for BackgroundExecutor, run once after its delay. Subclasses override the work
 * under one of its names (run, execute or doWork) and the delay in ms under one of getDelay,
 * getDelayMs or getDelayMillis; the executor reads getDelayMillis() and calls run().
 */
public abstract class BackgroundTask {
    public int getDelay() {
        return 0;
    }

    public int getDelayMs() {
        return getDelay();
    }

    public int getDelayMillis() {
        return getDelayMs();
    }

    protected void run() {
        execute();
    }

    protected void execute() {
        doWork();
    }

    protected void doWork() {
    }
}
