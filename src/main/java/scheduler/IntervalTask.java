package scheduler;

/**
 * A job that BackgroundExecutor runs on its worker thread every getInterval() ms. After a run it
 * stays only while isRepeatable(); once isDisposed() it is dropped without running again.
 */
public interface IntervalTask {
    boolean isRepeatable();

    void execute();

    int getInterval();

    boolean isDisposed();
}
