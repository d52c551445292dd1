/*
 * Issues ids counting up from 1, one counter per type, with each call serialized on the class
 * lock.
 */
package app.network;

public abstract class IdGenerator {
    static long lastLongId;
    static int lastIntId;
    static Object lock = new Object();

    public synchronized static long nextLongId() {
        // Resets before nearing the limit so the increment cannot overflow, and ids then restart
        // at 1.
        if (lastLongId > Long.MAX_VALUE - 10)
            lastLongId = 0;

        lastLongId++;

        return lastLongId;
    }

    public synchronized static int nextIntId() {
        if (lastIntId > Integer.MAX_VALUE - 10)
            lastIntId = 0;

        lastIntId++;

        return lastIntId;

    }
}
