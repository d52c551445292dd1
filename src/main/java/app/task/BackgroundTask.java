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
        // Check and set happen under one lock, so concurrent start calls launch at most one
        // thread.
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    runTask();
                    // running is cleared only when runTask returns normally. After an exception,
                    // it stays true and later start calls return at once.
                    synchronized (lock) {
                        running = false;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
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
