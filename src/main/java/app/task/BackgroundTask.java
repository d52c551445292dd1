/*
 * Runs runTask on a fresh thread each time start is called with no run in progress; a running flag
 * guarded by lock allows one run at a time, and isIdle reports that flag.
 */
package app.task;

import jobs.Startable;

import app.logging.Logger;

public abstract class BackgroundTask implements Startable {
    Object lock = new Object();
    boolean running = false;
    boolean disposed = false;

    @Override
    public boolean isIdle() {
        synchronized (lock) {
            return !running;
        }
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (running) {
                return;
            }
            // Set under the lock before the thread starts, so a second start arriving meanwhile
            // returns without launching another run.
            running = true;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    runTask();
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    // running is cleared whether runTask returns normally or throws, so later
                    // start calls can launch the task again.
                    synchronized (lock) {
                        running = false;
                    }
                }
            }
        }, "AsyncTask").start();
    }

    protected abstract void runTask();

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
