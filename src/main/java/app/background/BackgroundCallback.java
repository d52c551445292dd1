package app.background;

/**
 * A one-shot job for BackgroundExecutor.submit: run() is called once, unless the job was
 * cancelled (isActive() false) or disposed before its turn.
 */
public interface BackgroundCallback {
    void run();

    void cancel();

    boolean isActive();

    int getPriority();

    boolean isRunning();

    boolean isDisposed();
}
