package ru.calbeto.maximaclient.ui.controls.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import app.adapters.WheelAdapter;

/**
 * A wheel of items: the item in the middle is the current one. A drag turns the wheel through the
 * subclass's WheelScroller; when the finger lifts, the wheel settles on the nearest item. Without
 * cyclic turning the wheel stops at its first and last item.
 */
public abstract class AbstractWheel extends View {

    protected WheelAdapter viewAdapter;
    protected int currentItem;
    /** How far the items are drawn off their rest place, in pixels (positive: moved down). */
    protected int scrollingOffset;
    protected boolean cyclic;
    private boolean scrollingPerformed;
    private final WheelScroller scroller;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = createScroller(new WheelScroller.ScrollListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onScrollStart() {
                scrollingPerformed = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(AbstractWheel.this);
                }
            }

            @Override
            public void onScrollBy(int offset) {
                doScroll(offset);
                // Past the first or last item the wheel gives at most one item, then stops.
                int dimension = getItemDimension();
                if (scrollingOffset > dimension) {
                    scrollingOffset = dimension;
                    scroller.stopScroll();
                } else if (scrollingOffset < -dimension) {
                    scrollingOffset = -dimension;
                    scroller.stopScroll();
                }
            }

            @Override
            public void onScrollFinished() {
                // Turns the rest of the way back onto the nearest item.
                if (Math.abs(scrollingOffset) > 1) {
                    scroller.smoothScrollTo(scrollingOffset, 0);
                }
            }

            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onScrollEnd() {
                scrollingOffset = 0;
                invalidate();
                if (scrollingPerformed) {
                    scrollingPerformed = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(AbstractWheel.this);
                    }
                }
            }
        });
    }

    /** The scroller that turns touches on the wheel's axis into scroll steps. */
    protected abstract WheelScroller createScroller(WheelScroller.ScrollListener listener);

    /** Height (or width) of one item on the wheel's axis, in pixels. */
    protected abstract int getItemDimension();

    /** Called when the adapter changes, so cached item views can be dropped. */
    protected void onAdapterChanged() {
    }

    public void setViewAdapter(WheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        scrollingOffset = 0;
        onAdapterChanged();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index the current one. An index out of range is ignored, unless the wheel
     * is cyclic, where it wraps around.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        if (index < 0 || index >= itemCount) {
            if (!cyclic) {
                return;
            }
            index = ((index % itemCount) + itemCount) % itemCount;
        }
        if (index != currentItem) {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Index of the item at the given distance from the current one, or -1 past the ends. */
    protected int itemIndex(int distance) {
        int itemCount = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int index = currentItem + distance;
        if (itemCount == 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % itemCount) + itemCount) % itemCount;
        }
        return index < 0 || index >= itemCount ? -1 : index;
    }

    /**
     * Moves the items by delta pixels. Each whole item passed changes the current item; past the
     * half of an item the next one becomes current already, and the offset is kept relative to it.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int itemDimension = getItemDimension();
        if (viewAdapter == null || itemDimension <= 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        int count = scrollingOffset / itemDimension;
        int pos = currentItem - count;
        int rest = scrollingOffset % itemDimension;
        if (Math.abs(rest) <= itemDimension / 2) {
            rest = 0;
        }
        if (cyclic && itemCount > 0) {
            if (rest > 0) {
                pos--;
                count++;
            } else if (rest < 0) {
                pos++;
                count--;
            }
            pos = ((pos % itemCount) + itemCount) % itemCount;
        } else if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        } else if (pos > 0 && rest > 0) {
            pos--;
            count++;
        } else if (pos < itemCount - 1 && rest < 0) {
            pos++;
            count--;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * itemDimension;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        // Inside a list row the list must not take the drag away from the wheel.
        if (getParent() != null && event.getAction() != MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.handleTouch(event);
    }
}
