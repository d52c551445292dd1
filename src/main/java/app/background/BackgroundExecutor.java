package app.background;

import java.util.Vector;

import app.logging.Logger;
import jobs.Startable;
import scheduler.IntervalTask;
import scheduler.PeriodicTask;

/**
 * The app's one job runner: a single worker thread that runs the repeating jobs (IntervalTask,
 * PeriodicTask, Startable) at their intervals and the one-shot jobs (BackgroundTask,
 * BackgroundCallback) once. Adding a job starts the worker when it is not running; shutdown
 * stops it and drops every job.
 */
public final class BackgroundExecutor {
    /**
     * Shortest period of a repeating job, so an interval of 0 (a refresh not configured yet) does
     * not make it run on every pass.
     */
    static final int MIN_INTERVAL_MS = 1000;

    private static BackgroundExecutor instance;

    private final Object lock = new Object();
    private final Vector<Job> jobs = new Vector<>();
    /** Callbacks submitted without runNow: they wait here for runPending. */
    private final Vector<Job> pending = new Vector<>();
    private Thread worker;
    private boolean working = false;

    private BackgroundExecutor() {
    }

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void start() {
        synchronized (lock) {
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, "BackgroundExecutor");
                worker.start();
            }
        }
    }

    public void shutdown() {
        synchronized (lock) {
            jobs.clear();
            pending.clear();
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
            lock.notifyAll();
        }
    }

    /**
     * True while a job runs or a Startable is still at work.
     */
    public boolean isBusy() {
        synchronized (lock) {
            if (working) {
                return true;
            }
            for (Job job : jobs) {
                if (job.task instanceof Startable && !((Startable) job.task).isIdle()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Repeats the task every getInterval() ms; with runNow its first run is at once, otherwise
     * after one interval.
     */
    public void schedule(IntervalTask task, boolean runNow) {
        add(new Job(task, runNow, false));
    }

    /**
     * Starts the job every getInterval() ms until it is disposed; see schedule(IntervalTask,..).
     */
    public void schedule(Startable task, boolean runNow) {
        add(new Job(task, runNow, false));
    }

    public void submit(Startable task) {
        schedule(task, true);
    }

    public void schedule(BackgroundTask task) {
        execute(task, false, false);
    }

    public void execute(BackgroundTask task) {
        execute(task, false, false);
    }

    public void submit(BackgroundTask task, boolean runNow, boolean ownThread) {
        execute(task, runNow, ownThread);
    }

    /**
     * Runs the task once: with runNow at once, otherwise after its delay; with ownThread on a
     * thread of its own, otherwise on the worker thread.
     */
    public void execute(BackgroundTask task, boolean runNow, boolean ownThread) {
        Job job = new Job(task, true, ownThread);
        if (!runNow) {
            job.last = System.currentTimeMillis() + task.getDelayMillis();
        }
        add(job);
    }

    /**
     * Runs the callback once: with runNow at its turn, otherwise when runPending is called; with
     * ownThread on a thread of its own, otherwise on the worker thread.
     */
    public void submit(BackgroundCallback callback, boolean runNow, boolean ownThread) {
        Job job = new Job(callback, true, ownThread);
        if (runNow) {
            add(job);
        } else {
            synchronized (lock) {
                pending.add(job);
            }
        }
    }

    /**
     * Hands every callback submitted without runNow to the worker, in the order submitted.
     */
    public void runPending() {
        synchronized (lock) {
            jobs.addAll(pending);
            pending.clear();
        }
        start();
        wake();
    }

    private void add(Job job) {
        synchronized (lock) {
            jobs.add(job);
        }
        start();
        wake();
    }

    private void wake() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * The worker loop: runs the first job that is due, else sleeps until the next one is (at
     * most 1 s, so intervals that change are followed).
     */
    void work() {
        while (true) {
            Job due = null;
            synchronized (lock) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                long now = System.currentTimeMillis();
                long wait = 1000;
                for (int i = 0; i < jobs.size(); i++) {
                    Job job = jobs.get(i);
                    if (job.isDisposed()) {
                        jobs.remove(i--);
                        continue;
                    }
                    long left = job.dueIn(now);
                    if (left <= 0) {
                        due = job;
                        if (job.once) {
                            jobs.remove(i);
                        }
                        break;
                    }
                    wait = Math.min(wait, left);
                }
                if (due == null) {
                    try {
                        lock.wait(wait);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    continue;
                }
                due.last = now;
                working = true;
            }
            try {
                due.run();
            } catch (Exception ex) {
                Logger.logException(ex);
            } finally {
                synchronized (lock) {
                    working = false;
                    if (!due.once && !due.isRepeatable()) {
                        jobs.remove(due);
                    }
                }
            }
        }
    }

    /**
     * One entry of the job list. For a repeating job last is the time of its last run; for a
     * one-shot job it is the time it is due.
     */
    static final class Job {
        final Object task;
        final boolean once;
        final boolean ownThread;
        long last;

        Job(Object task, boolean runNow, boolean ownThread) {
            this.task = task;
            this.once = task instanceof BackgroundTask || task instanceof BackgroundCallback;
            this.ownThread = ownThread;
            this.last = once || !runNow ? System.currentTimeMillis() : 0L;
        }

        boolean isDisposed() {
            if (task instanceof IntervalTask) {
                return ((IntervalTask) task).isDisposed();
            }
            if (task instanceof Startable) {
                return ((Startable) task).isDisposed();
            }
            if (task instanceof BackgroundCallback) {
                return !((BackgroundCallback) task).isActive() || ((BackgroundCallback) task).isDisposed();
            }
            return false;
        }

        boolean isRepeatable() {
            return !(task instanceof IntervalTask) || ((IntervalTask) task).isRepeatable();
        }

        /** Milliseconds until the job is due; 0 or less when it is due now. */
        long dueIn(long now) {
            if (once) {
                return last - now;
            }
            if (task instanceof PeriodicTask && ((PeriodicTask) task).isRunning()) {
                return 0;
            }
            int interval = task instanceof IntervalTask
                    ? ((IntervalTask) task).getInterval()
                    : ((Startable) task).getInterval();
            return last + Math.max(interval, MIN_INTERVAL_MS) - now;
        }

        void run() {
            if (task instanceof PeriodicTask && ((PeriodicTask) task).isRunning()) {
                ((PeriodicTask) task).onStop();
            }
            if (task instanceof IntervalTask) {
                ((IntervalTask) task).execute();
            } else if (task instanceof Startable) {
                if (((Startable) task).isIdle()) {
                    ((Startable) task).start();
                }
            } else if (ownThread) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnce();
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }, "BackgroundTask").start();
            } else {
                runOnce();
            }
        }

        private void runOnce() {
            if (task instanceof BackgroundTask) {
                ((BackgroundTask) task).run();
            } else {
                ((BackgroundCallback) task).run();
            }
        }
    }
}
