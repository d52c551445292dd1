/*
 * Turns a touch stream into scroll callbacks for a wheel control. handleTouch reports drags
 * directly as pixel deltas and passes every event to a GestureDetector. A fling from that
 * detector, like smoothScrollTo, starts a Scroller animation that handler messages step about
 * every 16 ms. A message of the scroll kind ends with onScrollFinished and then a justify message,
 * which drives any animation still running and finally calls onScrollEnd. The scrolling flag pairs
 * each onScrollStart with at most one onScrollEnd, and a touch down stops the animation and drops
 * pending messages.
 */
package ru.calbeto.maximaclient.ui.controls.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class WheelScroller {
    protected Scroller scroller;
    private ScrollListener listener;
    private Context context;
    private GestureDetector gestureDetector;
    private int lastScrollOffset;
    private float lastTouchPosition;
    private boolean scrolling;

    /**
     * The message kind decides what follows a finished animation: scroll leads to justify, and
     * justify leads to onScrollEnd.
     */
    private final int MESSAGE_SCROLL = 0;
    private final int MESSAGE_JUSTIFY = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currOffset = getCurrentOffset();
            // Delta is previous minus current, e.g. offsets 0, 30, 50 give deltas -30 then -20.
            int deltaOffset = lastScrollOffset - currOffset;
            lastScrollOffset = currOffset;

            if (deltaOffset != 0) {
                listener.onScrollBy(deltaOffset);
            }

            // With int offsets this holds only when the current offset equals the final one, so
            // the loop ends as soon as the target is reached.
            if (Math.abs(currOffset - getFinalOffset()) < 1) {
                scroller.forceFinished(true);
            }

            if (!scroller.isFinished()) {
                // The next step comes a frame later, so the animation time moves on between steps.
                handler.sendEmptyMessageDelayed(msg.what, 16);
            } else if (msg.what == MESSAGE_SCROLL) {
                finishScrolling();
            } else {
                endScroll();
            }

        }
    };

    private void cancelMessages() {
        handler.removeMessages(MESSAGE_SCROLL);
        handler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void finishScrolling() {
        listener.onScrollFinished();

        // Any animation the listener starts inside onScrollFinished is taken over by this justify
        // message, because scheduling cancels the queued scroll message.
        scheduleMessage(MESSAGE_JUSTIFY);
    }

    private void scheduleMessage(int msgId) {
        cancelMessages();
        handler.sendEmptyMessage(msgId); // Вызвать метод, выполняемый в потоке UI
    }

    private void beginScroll() {
        if (!scrolling) {
            scrolling = true;
            listener.onScrollStart();
        }
    }

    protected void endScroll() {
        if (scrolling) {
            listener.onScrollEnd();
            scrolling = false;
        }
    }

    public WheelScroller(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            // Resets the offset baseline because fling starts the Scroller at 0.
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollOffset = 0;
                fling(lastScrollOffset, (int) velocityX, (int) velocityY);
                scheduleMessage(MESSAGE_SCROLL);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    protected abstract float getTouchPosition(MotionEvent event);

    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Truncated to whole pixels; the anchor moves only when a pixel is reported, so
                // small moves add up, e.g. 0.6 and then 0.6 more yields 1.
                int offset = (int) (getTouchPosition(event) - lastTouchPosition);
                if (offset != 0) {
                    beginScroll();
                    listener.onScrollBy(offset);
                    lastTouchPosition = getTouchPosition(event);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchPosition = getTouchPosition(event);
                scroller.forceFinished(true);
                cancelMessages();
                listener.onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
                // This check runs before the detector sees the event, so an up after a plain drag
                // reports idle even if the detector then starts a fling.
                if (scroller.isFinished())
                    listener.onScrollIdle();
                break;
        }

        // The detector sees every event, so it can report a fling on UP. An UP it does not handle
        // finishes the scroll and justifies it at once.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
            finishScrolling();

        return true;
    }

    public void smoothScrollTo(int offset, int time) {
        scroller.forceFinished(true);
        lastScrollOffset = 0;
        // A zero time falls back to 400 ms; the Scroller animates from 0 to offset, matching the
        // zeroed baseline.
        startScroll(offset, time != 0 ? time : 400);
        scheduleMessage(MESSAGE_SCROLL);

        // Called after queueing, so onScrollStart comes before the first onScrollBy, which runs
        // only when the message is handled.
        beginScroll();
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        // The running animation is stopped before the Scroller is replaced, and the new one is
        // built from the context kept by the constructor.
        scroller = new Scroller(context, interpolator);
    }

    public void stopScroll() {
        scroller.forceFinished(true);
    }

    protected abstract int getCurrentOffset();
    protected abstract int getFinalOffset();

    protected abstract void fling(int startOffset, int velocityX, int velocityY);

    protected abstract void startScroll(int offset, int duration);

    public interface ScrollListener {
        void onTouchDown();

        void onScrollBy(int offset);

        void onScrollFinished();

        void onScrollIdle();
        void onScrollStart();
        void onScrollEnd();
    }
}
