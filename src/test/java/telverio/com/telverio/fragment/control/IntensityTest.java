/*
 * Checks the intensity plus and minus buttons on Manage devices with the right unit chosen. Each
 * change sends one command to that unit and writes the new level both to the unit's bytes under
 * "0004" and to the preferences for that cuff position. It also updates the number and the level
 * image. The level stays within 0 to 9, and a change the unit does not confirm is reverted on
 * screen and in preferences after two seconds.
 */
package telverio.com.telverio.fragment.control;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Duration;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.PreferencesUtil;

/** J10: stimulation intensity plus and minus, 0 to 9, kept per cuff and confirmed by the unit. */
public class IntensityTest extends ControlTestBase {

    private int stored(Enums.EpgPositionType position) {
        // Reads the level the app saved in preferences for one cuff position.
        return PreferencesUtil.getIntensity(main, position);
    }

    /** Both units in gait mode, the right one chosen. */
    private void openOnRightUnitInGait() {
        // Mode 0x01 is set on both units; without it the buttons are disabled, as the last test
        // shows.
        lowerLeft.setMode(0x01);
        lowerRight.setMode(0x01);
        openOnRightUnit();
    }

    @Test
    public void plusAndMinusChangeTheLevelOfTheChosenUnit() {
        openOnRightUnitInGait();
        assertEquals("5", text(R.id.change_intensity));

        tap(view(R.id.plus));
        assertEquals(asList("0400"), newCommands(lowerRight));
        // The unit holds the new level as one byte: 5 + 1 = 6.
        assertArrayEquals(new byte[]{6}, lowerRight.read("0004"));
        assertEquals("6", text(R.id.change_intensity));
        assertEquals(R.drawable.volume_level06, image(R.id.intensity_level));
        tap(view(R.id.minus));
        tap(view(R.id.minus));

        assertEquals("4", text(R.id.change_intensity));
        // For the right cuff, 6 - 1 - 1 = 4, while the left cuff keeps its starting 5.
        assertEquals(4, stored(Enums.EpgPositionType.LowerRight));
        assertEquals(5, stored(Enums.EpgPositionType.LowerLeft));
        assertEquals(emptyList(), newCommands(lowerLeft));
    }

    @Test
    public void levelStaysWithinZeroAndNine() {
        openOnRightUnitInGait();

        // 5 + 4 = 9, the top level, with each step confirmed.
        for (int i = 0; i < 4; i++)
            tap(view(R.id.plus));
        newCommands(lowerRight);
        tap(view(R.id.plus));
        // A plus at 9 sends no command and keeps the level.
        assertEquals(emptyList(), newCommands(lowerRight));
        assertEquals("9", text(R.id.change_intensity));

        // Nine steps take 9 down to 0; the tenth sends nothing.
        for (int i = 0; i < 9; i++)
            tap(view(R.id.minus));
        newCommands(lowerRight);
        tap(view(R.id.minus));
        assertEquals(emptyList(), newCommands(lowerRight));
        assertEquals("0", text(R.id.change_intensity));
        assertEquals(0, stored(Enums.EpgPositionType.LowerRight));
    }

    @Test
    public void aLevelTheUnitDoesNotConfirmIsDroppedAfterTwoSeconds() {
        openOnRightUnitInGait();
        lowerRight.setAnswering(false);

        tap(view(R.id.plus));
        // The level is saved before the unit answers, and plus stays locked while the app waits.
        assertEquals(6, stored(Enums.EpgPositionType.LowerRight));
        assertFalse(view(R.id.plus).isEnabled());
        AppHost.idleFor(Duration.ofMillis(2000));

        // With no answer within two seconds, the saved level and the number go back to 5.
        assertEquals(5, stored(Enums.EpgPositionType.LowerRight));
        assertEquals("5", text(R.id.change_intensity));
    }

    @Test
    public void intensityIsOffWhileTheUnitRunsNoMode() {
        openOnRightUnit();

        // The buttons are checked directly because tap asserts that a view is enabled.
        assertFalse(view(R.id.plus).isEnabled());
        assertFalse(view(R.id.minus).isEnabled());
    }
}
