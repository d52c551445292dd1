package app.ui.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of the lists whose rows open by a swipe (news, bank cards). A row is made once by
 * createView and filled by bindView; its SwipeLayout (the view with id getSwipeLayoutId) opens by a
 * drag, which calls onItemSwiped, and a row dragged closed stays closed when it is shown again. In
 * Mode.Single opening a row closes the others.
 */
public abstract class SwipeListAdapter extends BaseAdapter {

    public enum Mode {
        Single, Multiple
    }

    private Mode mode = Mode.Single;
    private final Set<Integer> openPositions = new HashSet<Integer>();
    /** The swipe layouts on screen and the position each shows. */
    private final Map<SwipeLayout, Integer> shownLayouts = new WeakHashMap<SwipeLayout, Integer>();

    private final SwipeLayout.OnOpenListener openListener = new SwipeLayout.OnOpenListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            Integer position = shownLayouts.get(layout);
            if (position != null) {
                openPositions.add(position);
                onItemSwiped(position);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(shownLayouts.get(layout));
        }
    };

    public abstract int getSwipeLayoutId(int position);

    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View view);

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** A row was swiped open. In Mode.Single every other row closes. */
    public void onItemSwiped(int position) {
        if (mode == Mode.Single) {
            openPositions.clear();
            openPositions.add(position);
            for (Map.Entry<SwipeLayout, Integer> shown : shownLayouts.entrySet()) {
                if (shown.getValue() != position) {
                    shown.getKey().setOpen(false);
                }
            }
        }
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : shownLayouts.keySet()) {
            layout.setOpen(false);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(position, parent);
        View swipe = view.findViewById(getSwipeLayoutId(position));
        if (swipe instanceof SwipeLayout) {
            SwipeLayout layout = (SwipeLayout) swipe;
            layout.listener = openListener;
            shownLayouts.put(layout, position);
            layout.setOpen(openPositions.contains(position));
        }
        bindView(position, view);
        return view;
    }
}
