/*
 * Shows three text views holding the values just before, at and after an index, and moves that
 * index when handleTouch gets a sideways drag. The constructor shows the start index at once. Each
 * ACTION_DOWN records the finger's x and the index at that moment, and later events set the index
 * from that start, so a drag is measured from where it began rather than added up step by step.
 */
package pricing;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Vector;

/**
 * Shows three neighbouring values of a list (previous, current, next) and moves through them when
 * the finger is dragged sideways; one step per third of the container width, times scale.
 */
public class PriceSelector {

    public View container;
    public double scale = 1.0;
    private final TextView previousView;
    private final TextView currentView;
    private final TextView nextView;
    private final Vector values;
    private int index;
    private int touchIndex;
    private float touchX;

    public PriceSelector(View container, TextView previousView, TextView currentView, TextView nextView,
                         Vector values, int index) {
        this.container = container;
        this.previousView = previousView;
        this.currentView = currentView;
        this.nextView = nextView;
        this.values = values;
        this.index = index;
        show();
    }

    public void handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchIndex = index;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            float step = container.getWidth() / 3f;
            // A container not yet laid out has width 0, and the event is then skipped instead of
            // dividing by a zero step.
            if (step > 0) {
                // Dragging left moves forward: with a 300 px container (step 100) and scale 1, a
                // finger moving from 480 to 250 gives (480 - 250) / 100 = 2.3, truncated to 2
                // steps.
                int moved = (int) ((touchX - event.getX()) * scale / step);
                // An empty list clamps to index 0, where valueAt yields empty text.
                index = Math.max(0, Math.min(values.size() - 1, touchIndex + moved));
                show();
            }
        }
    }

    private String valueAt(int i) {
        return i >= 0 && i < values.size() ? String.valueOf(values.elementAt(i)) : "";
    }

    private void show() {
        previousView.setText(valueAt(index - 1));
        currentView.setText(valueAt(index));
        nextView.setText(valueAt(index + 1));
    }
}
