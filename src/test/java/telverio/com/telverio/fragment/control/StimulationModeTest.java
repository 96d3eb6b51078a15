/*
 * Checks starting and stopping modes by double tap, both on Manage devices and on quick controls.
 * startAndStop double taps a button twice, and after each double tap it checks the single command
 * the unit got and the button's image. ControlTestBase turns each double tap into four touch
 * events within the double-tap timeout. Training and touch stimulation go only to the chosen unit,
 * gait and bike go to both units, and single taps only show a hint.
 */
package telverio.com.telverio.fragment.control;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import telverio.com.telverio.R;
import telverio.com.telverio.testunit.WornUnit;

/** J9: starting and stopping a stimulation mode by double tap on the control screens. */
public class StimulationModeTest extends ControlTestBase {

    /** Double taps the mode button on, then off: the unit gets each command and the button shows its answer. */
    private void startAndStop(int button, WornUnit unit, String on, int onImage, String off, int offImage) {
        doubleTap(view(button));
        // Exactly one command per double tap; newCommands also marks it as seen for the next
        // check.
        assertEquals(asList(on), newCommands(unit));
        assertEquals(onImage, image(button));
        doubleTap(view(button));
        assertEquals(asList(off), newCommands(unit));
        assertEquals(offImage, image(button));
    }

    @Test
    public void doubleTapStartsAndStopsAModeOnTheChosenUnit() {
        openOnRightUnit();

        // Training starts with 0F30 and stops with 1430; touch stimulation uses 0230 and 0330.
        startAndStop(R.id.training_mode, lowerRight, "0F30", R.drawable.training_mode_selected_m, "1430", R.drawable.training_mode_m);
        startAndStop(R.id.stimulation_touch, lowerRight, "0230", R.drawable.touch_o, "0330", R.drawable.touch);

        // The left unit, which is not chosen, got none of the four commands.
        assertEquals(emptyList(), newCommands(lowerLeft));
    }

    @Test
    public void gaitAndBikeInManageDevicesGoToEveryUnitEvenWithOneChosen() {
        // Firmware 2 on both units, so the bike button is enabled.
        setStatus(lowerLeft, 0x06, 2);
        setStatus(lowerRight, 0x06, 2);
        openOnRightUnit();

        startAndStop(R.id.gait_mode, lowerRight, "0930", R.drawable.gait_mode_selected_m, "1130", R.drawable.gait_mode_m);
        startAndStop(R.id.bike_mode, lowerRight, "3B30", R.drawable.bike_mode_selected_m, "3D30", R.drawable.bike_mode_m);

        // The left unit received the same four commands in order, although the right cuff is
        // chosen.
        assertEquals(asList("0930", "1130", "3B30", "3D30"), newCommands(lowerLeft));
    }

    @Test
    public void aSingleTapOnlyHintsToDoubleTap() {
        openOnRightUnit();

        singleTap(view(R.id.training_mode));
        // Each single tap waits out the double-tap timeout, so two in a row are not taken as a
        // double tap.
        singleTap(view(R.id.training_mode));

        assertEquals(main.getString(R.string.double_tap), ShadowToast.getTextOfLatestToast());
        assertEquals(emptyList(), newCommands(lowerRight));
        // Nothing was sent, and the training image is unchanged.
        assertEquals(R.drawable.training_mode_m, image(R.id.training_mode));
    }

    @Test
    public void quickControlsStartAndStopGaitOnTheirUnit() {
        // With the right unit on status 0x11, the tab opens quick controls on the left unit.
        setStatus(lowerRight, 0x11, 1);
        connectAndOpen(lowerLeft, lowerRight);
        newCommands(lowerLeft);
        newCommands(lowerRight);

        // Quick controls use their own gait images but the same 0930 and 1130 commands.
        startAndStop(R.id.gait_mode, lowerLeft, "0930", R.drawable.gait_mode_select, "1130", R.drawable.gait_mode_unselect);

        // The right unit got nothing.
        assertEquals(emptyList(), newCommands(lowerRight));
    }
}
