/*
 * Checks that returning to the control screens sends each unit a 3930 command, the status request,
 * and redraws the mode buttons from the answers. Leaving for the Setup tab and coming back through
 * openManageDevicesTab shows the screen again. While any unit has not answered, the leg picker and
 * mode buttons stay disabled until a timeout, and the screen then draws from the data it already
 * holds. Quick controls send no gait command during that wait.
 */
package telverio.com.telverio.fragment.control;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;

/** J13: showing a control screen asks the units for their status and redraws from the answers. */
public class RefreshStatusTest extends ControlTestBase {

    @Test
    public void showingControlsAgainAsksTheUnitsAndShowsWhatTheySay() {
        openOnRightUnit();
        // Leaving for the Setup screen, so the next opening of Manage devices shows the controls
        // anew.
        tap(view(R.id.setup_layout));
        // Training started on the unit itself while the Setup screen was shown.
        lowerRight.setMode(0x02);
        newCommands(lowerLeft);
        // Earlier commands are set aside so that only those sent by reopening are checked.
        newCommands(lowerRight);

        openManageDevicesTab();

        assertEquals(asList("3930"), newCommands(lowerLeft));
        assertEquals(asList("3930"), newCommands(lowerRight));
        // The training button follows the mode 0x02 the unit reported, not the screen's state
        // before leaving.
        assertEquals(R.drawable.training_mode_selected_m, image(R.id.training_mode));
        assertTrue(view(R.id.select_leg_type).isEnabled());
    }

    @Test
    public void withOneUnitSilentTheScreenRedrawsFromCachedDataAfterItsTimeout() {
        lowerLeft.setMode(0x02);
        connectAndOpen(lowerLeft, lowerRight);
        pickCuff(R.id.lower_left);
        tap(view(R.id.setup_layout));
        // The left unit stays silent while the right one still answers.
        lowerLeft.setAnswering(false);

        openManageDevicesTab();
        AppHost.idleFor(Duration.ofMillis(3400));
        // At 3400 ms the screen is still waiting, with its controls locked.
        assertFalse(view(R.id.training_mode).isEnabled());
        assertFalse(view(R.id.select_leg_type).isEnabled());
        AppHost.idleFor(Duration.ofMillis(100));

        // By 3500 ms the wait has ended, and the left unit's training mode, set before connecting,
        // is drawn from the data held from earlier.
        assertTrue(view(R.id.training_mode).isEnabled());
        assertEquals(R.drawable.training_mode_selected_m, image(R.id.training_mode));
        assertTrue(view(R.id.select_leg_type).isEnabled());
    }

    @Test
    public void quickControlsSendNoGaitWhileTheyWaitForTheStatus() {
        // The right unit's status makes the tab open quick controls on the left unit, which is
        // then silenced.
        setStatus(lowerRight, 0x11, 1);
        connectAndOpen(lowerLeft, lowerRight);
        tap(view(R.id.setup_layout));
        lowerLeft.setAnswering(false);

        openManageDevicesTab();
        newCommands(lowerLeft);
        doubleTap(view(R.id.gait_mode));

        // The double tap on gait during the wait sends nothing to the left unit.
        assertEquals(emptyList(), newCommands(lowerLeft));
    }
}
