package app.ui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The swipe part of a list row (id swipeItem): its last child is the face of the row, which a
 * horizontal drag slides to the left to show the first child under it (e.g. a delete button). A
 * drag past half of that child's width leaves the row open and tells the listener; a shorter one
 * closes it again, and an open row dragged closed tells the listener too. Taps on the children
 * work as usual.
 */
public class SwipeLayout extends FrameLayout {

    interface OnOpenListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    OnOpenListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View face() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        return getChildAt(0).getWidth();
    }

    public void setOpen(boolean open) {
        View face = face();
        if (face != null) {
            face.setTranslationX(open ? -revealWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return trackDrag(event) || super.onTouchEvent(event);
    }

    /**
     * Follows a touch: once it has moved sideways past the touch slop it drags the face, and on
     * release the row settles open or closed. Answers whether the drag takes the event.
     */
    private boolean trackDrag(MotionEvent event) {
        View face = face();
        if (face == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = face.getTranslationX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setPressed(false);
                    cancelLongPress();
                }
                if (dragging) {
                    face.setTranslationX(Math.max(-revealWidth(), Math.min(0, startTranslation + dx)));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean open = revealWidth() > 0 && -face.getTranslationX() > revealWidth() / 2f;
                setOpen(open);
                if (open && startTranslation == 0 && listener != null) {
                    listener.onOpen(this);
                } else if (!open && startTranslation != 0 && listener != null) {
                    listener.onClose(this);
                }
                return true;
        }
        return false;
    }
}
