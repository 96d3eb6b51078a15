/*
 * Checks the bike settings panel of the Manage devices screen with the right unit chosen. The plus
 * and minus buttons move the start and end crank angles by 5 degrees. Each change sends one
 * command to the chosen unit only, and the unit's stored angle bytes are read back. A change the
 * unit does not confirm is undone after two seconds. The bike controls are withheld unless every
 * connected unit reports firmware major version 2.
 */
package telverio.com.telverio.fragment.control;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.time.Duration;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;

/** J12: the bike settings panel, crank angles in 5 degree steps sent to the unit. */
public class BikeAnglesTest extends ControlTestBase {

    /** Units on firmware 2, freshly connected (bike 270 to 90 degrees); the right one's panel open. */
    private void openRightUnitsBikeSettings() {
        // Status 0x06 with firmware 2 on both units; with only one unit set, the bike button stays
        // hidden, as the last test shows.
        setStatus(lowerLeft, 0x06, 2);
        setStatus(lowerRight, 0x06, 2);
        openOnRightUnit();
        tap(view(R.id.bike_settings_button));
    }

    @Test
    public void anglesStepByFiveAndTheUnitConfirmsThem() {
        openRightUnitsBikeSettings();
        assertEquals(View.VISIBLE, view(R.id.bike_settings_view).getVisibility());
        assertEquals("270°", text(R.id.start_angle_text_view));
        assertEquals("90°", text(R.id.end_angle_text_view));

        tap(view(R.id.start_angle_increment_button));
        assertEquals(asList("0A00"), newCommands(lowerRight));
        // 55 is 275 / 5, the new start angle in 5 degree units.
        assertEquals(55, lowerRight.read("000A")[16]);
        tap(view(R.id.end_angle_decrement_button));
        assertEquals(asList("0A00"), newCommands(lowerRight));
        // Byte 17 holds the end angle the same way: 85 / 5 = 17.
        assertEquals(17, lowerRight.read("000A")[17]);

        assertEquals("275°", text(R.id.start_angle_text_view));
        assertEquals("85°", text(R.id.end_angle_text_view));
        assertTrue(view(R.id.bike_settings_view).isEnabled());
        // The left unit, which is not chosen, got no command from either tap.
        assertEquals(emptyList(), newCommands(lowerLeft));
    }

    @Test
    public void anglesTheUnitDoesNotConfirmGoBackAfterTwoSeconds() {
        openRightUnitsBikeSettings();
        // From here the right unit takes commands but sends no confirmation.
        lowerRight.setAnswering(false);

        tap(view(R.id.start_angle_increment_button));
        assertEquals("275°", text(R.id.start_angle_text_view));
        // The new angle shows at once, while the panel stays locked until an answer arrives or the
        // timeout passes.
        assertFalse(view(R.id.bike_settings_view).isEnabled());
        AppHost.idleFor(Duration.ofMillis(2000));

        // The timeout has passed, so the panel is back at the last confirmed angle and unlocked.
        assertEquals("270°", text(R.id.start_angle_text_view));
        assertTrue(view(R.id.bike_settings_view).isEnabled());
    }

    @Test
    public void bikeIsOfferedOnlyWhenEveryUnitHasFirmwareTwo() {
        // Only the left unit reports firmware 2; the right one keeps its initial status.
        setStatus(lowerLeft, 0x06, 2);
        connectAndOpen(lowerLeft, lowerRight);
        pickCuff(R.id.lower_left);

        assertEquals(View.GONE, view(R.id.bike_settings_button).getVisibility());
        assertFalse(view(R.id.bike_mode).isEnabled());
    }
}
