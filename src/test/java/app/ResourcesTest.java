/*
 * Checks that the numeric ids in the Java resource classes resolve to the packaged resources. It
 * also checks that CustomSwitch, built from those ids, works as a two-button toggle.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.calbeto.maximaclient.ui.controls.CustomSwitch;

/** The numbers the Java id classes hold resolve through the aapt-made resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void idClassNumbersResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // Maps the number back to its entry name, which proves the id points at the intended
        // layout.
        assertEquals("custom_switch", context.getResources().getResourceEntryName(Layout.custom_switch));
        assertEquals("Taxi", context.getString(StringResources.app_name_mx));

        // CustomSwitch inflates Layout.custom_switch into itself and finds its views by ViewIds
        CustomSwitch customSwitch = new CustomSwitch(context, null);
        View off = customSwitch.findViewById(ViewIds.btnOff);
        // On starts selected.
        assertTrue(customSwitch.findViewById(ViewIds.btnOn).isSelected());
        // Clicking Off moves the selection to Off and clears it from On, so exactly one button is
        // selected at a time.
        off.performClick();
        assertTrue(off.isSelected());
        assertFalse(customSwitch.findViewById(ViewIds.btnOn).isSelected());
        assertTrue(customSwitch.findViewById(ViewIds.tvCaption) instanceof TextView);
    }
}
