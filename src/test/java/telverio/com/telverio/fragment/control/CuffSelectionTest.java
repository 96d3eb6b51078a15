/*
 * Checks the leg picker on the Manage devices screen and the cuff it stores in the static
 * ManageDeviceFragment.selectedEPG, which the base class resets before each test. With lower units
 * on both legs, the picker offers those two and universal. A choice updates the title, the cuff
 * markers and the touch stimulation button. When the right unit reports a different status, the
 * tab opens the quick controls with the left cuff already chosen.
 */
package telverio.com.telverio.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import telverio.com.telverio.R;
import telverio.com.telverio.fragment.ManageDeviceFragment;
import telverio.com.telverio.fragment.QuickControlFragment;
import telverio.com.telverio.model.Enums;

/** J8: choosing which cuff the control screens act on. */
public class CuffSelectionTest extends ControlTestBase {

    @Test
    public void pickerOffersTheAvailableCuffsAndUniversalAndShowsTheChoice() {
        connectAndOpen(lowerLeft, lowerRight);
        // No cuff is chosen yet, so the title shows the prompt.
        assertEquals(main.getString(R.string.select_system_to_mange), text(R.id.select_system_text));

        tap(view(R.id.select_leg_type));
        assertEquals(View.VISIBLE, popupRow(R.id.lower_left).getVisibility());
        assertEquals(View.VISIBLE, popupRow(R.id.lower_right).getVisibility());
        assertEquals(View.VISIBLE, popupRow(R.id.universal).getVisibility());
        // Only lower cuffs are connected, so the upper rows are removed.
        assertEquals(View.GONE, popupRow(R.id.upper_left).getVisibility());
        assertEquals(View.GONE, popupRow(R.id.upper_right).getVisibility());
        tap(popupRow(R.id.lower_right));

        assertEquals(Enums.SelectedDeviceType.LowerRight, ManageDeviceFragment.selectedEPG);
        assertEquals(main.getString(R.string.right_lower_cuff), text(R.id.select_system_text));
        assertEquals(View.VISIBLE, view(R.id.right_lower_epg_m).getVisibility());
        // INVISIBLE keeps the hidden marker's space in the layout.
        assertEquals(View.INVISIBLE, view(R.id.left_lower_epg_m).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.stimulation_touch).getVisibility());

        pickCuff(R.id.universal);
        assertEquals(main.getString(R.string.universal), text(R.id.select_system_text));
        assertEquals(View.VISIBLE, view(R.id.left_lower_epg_m).getVisibility());
        // Universal shows both markers but hides the touch stimulation button.
        assertEquals(View.INVISIBLE, view(R.id.stimulation_touch).getVisibility());
    }

    @Test
    public void quickControlsTakeTheFirstAvailableCuff() {
        setStatus(lowerRight, 0x11, 1);

        // With the right unit's status set to 0x11 on firmware 1, the tab opens quick controls
        // rather than Manage devices.
        assertTrue(connectAndOpen(lowerLeft, lowerRight) instanceof QuickControlFragment);

        assertEquals(Enums.SelectedDeviceType.LowerLeft, ManageDeviceFragment.selectedEPG);
    }
}
