/*
 * Checks that SharedBitmap hands over its bitmap only while no drawable use is open. After the
 * hand-over it is no longer available. An end without a matching begin throws.
 */
package app.bitmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedBitmapTest {

    @Test
    public void theBitmapIsTakenOnlyWhenNobodyUsesIt() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        SharedBitmap shared = new SharedBitmap(bitmap);

        shared.beginUsingDrawable();
        // While a use is open, take returns null and the bitmap stays available.
        assertNull(shared.takeBitmap());
        assertTrue(shared.isAvailable());

        shared.endUsingDrawable();
        // Once uses balance out, take returns the same instance and marks it as no longer
        // available.
        assertSame(bitmap, shared.takeBitmap());
        assertFalse(shared.isAvailable());
    }

    @Test(expected = IllegalStateException.class)
    public void anUnbalancedEndIsRefused() {
        // Ending with no begin is refused with IllegalStateException.
        new SharedBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).endUsingDrawable();
    }
}
