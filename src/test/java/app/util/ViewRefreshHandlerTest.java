/*
 * Checks that ViewRefreshHandler calls invalidate on its view for message 0 and ignores other
 * message codes.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewRefreshHandlerTest {

    /**
     * Counts invalidate calls made on the overridden view.
     */
    private int invalidated;

    @Test
    public void messageZeroRedrawsTheView() {
        View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                invalidated++;
            }
        };
        ViewRefreshHandler handler = new ViewRefreshHandler(view);

        // Message 1 is queued first and must not cause a redraw.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Only message 0 caused a redraw, so the count is 1.
        assertEquals(1, invalidated);
    }
}
