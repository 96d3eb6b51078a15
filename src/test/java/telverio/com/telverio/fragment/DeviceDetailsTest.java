/*
 * Checks that the Device details screen fills the version fields of each connected unit and foot
 * sensor and hides the rows of parts that reported nothing. Two lower units connect, the left with
 * WornUnit's default status and the right with a status set here. A foot-sensor report is written
 * to the left unit before the screen opens from More.
 */
package telverio.com.telverio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** J20: Device details lists what each unit and foot sensor reported. */
public class DeviceDetailsTest extends ScreenTestBase {

    /**
     * The cast is unchecked, so the id must name a TextView in the activity's window.
     */
    private static String text(AdvertiseActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheVersionsOfEachAvailableUnitAndFootSensor() {
        AdvertiseActivity main = AppHost.startMain();
        WornUnit lowerLeft = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        WornUnit lowerRight = WornUnit.create(Enums.LegType.RIGHT_LEG, false);
        // Set before connect, so this is the status the right unit holds when it connects.
        lowerRight.setLegStatus(new byte[]{0x00, 0x50, 0x05, 0x06, 0x00, (byte) 0xD8, 0x0E, 0x02, 0x01, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09});
        AppHost.connect(lowerLeft, lowerRight);
        // footSensor(0) is written only to the left unit, so the foot_left rows fill and
        // foot_right stays hidden.
        lowerLeft.write("0002", TelverioServiceFragmentTest.footSensor(0));
        AppHost.idle();

        tap(main, R.id.more_layout);
        tap(main, R.id.device_details);

        assertTrue(showing(main, DeviceDetails.class));
        // shown is isShown, which also needs every parent visible, so a row counts only if its
        // whole layout is on screen.
        assertTrue(shown(main, R.id.lower_left_layout));
        assertEquals("1.53.0", text(main, R.id.lower_left_app_version));
        assertEquals("5.0.0", text(main, R.id.lower_left_software_version));
        assertEquals("1.0.0", text(main, R.id.lower_left_connectivity_version));
        assertTrue(shown(main, R.id.lower_right_layout));
        assertEquals("2.1.3", text(main, R.id.lower_right_app_version));
        assertEquals("7.8.9", text(main, R.id.lower_right_software_version));
        assertEquals("4.5.6", text(main, R.id.lower_right_connectivity_version));
        assertFalse(shown(main, R.id.upper_left_layout));
        assertFalse(shown(main, R.id.upper_right_layout));
        assertTrue(shown(main, R.id.foot_left_layout));
        assertEquals("3.1.0", text(main, R.id.foot_left_app_version));
        assertEquals("2.4.1", text(main, R.id.foot_left_software_version));
        assertFalse(shown(main, R.id.foot_right_layout));
    }
}
