package ru.calbeto.maximaclient.activities;

import android.os.Handler;
import android.os.Looper;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/**
 * Listens to the map's movement (scrolled or zoomed, by the user or by code): b() once when the
 * map starts moving, a() when it has come to rest with a new centre, MOVE_END_DELAY ms after the
 * last move.
 */
public abstract class MapMoveListener implements MapListener {
    static final long MOVE_END_DELAY = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean moving = false;
    private final Runnable moveEnded = new Runnable() {
        @Override
        public void run() {
            moving = false;
            a();
        }
    };

    /** The map came to rest: its centre has changed. */
    public abstract void a();

    /** The map started moving. */
    public abstract void b();

    @Override
    public boolean onScroll(ScrollEvent event) {
        return onMove();
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        return onMove();
    }

    private boolean onMove() {
        if (!moving) {
            moving = true;
            b();
        }
        handler.removeCallbacks(moveEnded);
        handler.postDelayed(moveEnded, MOVE_END_DELAY);
        return false;
    }
}
