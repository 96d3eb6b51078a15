/*
 * Checks that the Setup screen's unit and foot-sensor icons follow the reports a connected unit
 * writes, and that a foot-sensor fault raises its dialog. It also checks that the question mark
 * opens the instructions and that Back returns to Setup. The static helpers footSensor and
 * switchBluetooth are shared with other tests in this package.
 */
package telverio.com.telverio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** J4 the Setup screen follows the units, J6 its question mark. */
public class TelverioServiceFragmentTest extends ScreenTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Foot-sensor status: fault, pairing count, flags (present), app and software versions. */
    static byte[] footSensor(int fault) {
        // Only the first byte depends on the argument; the other bytes are the same on every call.
        return new byte[]{(byte) fault, 0x01, 0x02, 0x03, 0x01, 0x00, 0x02, 0x04, 0x01};
    }

    /** The phone turns its Bluetooth off or on and tells the apps. */
    static void switchBluetooth(boolean on) {
        // Both the adapter state and the broadcast are set, so code that reads either one sees the
        // same thing.
        if (on)
            BluetoothAdapter.getDefaultAdapter().enable();
        else
            BluetoothAdapter.getDefaultAdapter().disable();
        // The extra carries the new state, which is what receivers of ACTION_STATE_CHANGED read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // Idles so the receivers run before the caller's next step.
        AppHost.idle();
    }

    @Test
    public void unitAndFootSensorIconsFollowWhatTheUnitReports() {
        AdvertiseActivity main = AppHost.startMain();
        assertFalse(shown(main, R.id.left_lower_epg));
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);

        AppHost.connect(unit);
        assertTrue(shown(main, R.id.left_lower_epg));
        // An alpha of 1 means the icon is drawn full, not dimmed.
        assertEquals(1f, main.findViewById(R.id.left_lower_epg).getAlpha(), 0f);
        assertFalse(shown(main, R.id.left_fs));

        // Written under "0002", as DeviceDetailsTest writes foot-sensor reports. Only the left
        // icon appears, because this unit is the left one.
        unit.write("0002", footSensor(0));
        AppHost.idle();
        assertTrue(shown(main, R.id.left_fs));
        assertFalse(shown(main, R.id.right_fs));

        // Leg status: EPG status 5, present but not connected.
        unit.write("0001", new byte[]{0x00, 0x50, 0x03, 0x05, 0x00, (byte) 0xD8, 0x0E, 0x01, 0x35, 0x00, 0x01, 0x00, 0x00, 0x05, 0x00, 0x00});
        AppHost.idle();
        assertFalse(shown(main, R.id.left_lower_epg));

        // Disconnecting the unit also hides the foot-sensor icon that came from its report.
        unit.disconnect();
        AppHost.idle();
        assertFalse(shown(main, R.id.left_fs));
    }

    @Test
    public void footSensorFaultShowsItsDialog() {
        AppHost.startMain();
        WornUnit unit = WornUnit.create(Enums.LegType.RIGHT_LEG, false);
        AppHost.connect(unit);

        // The fault code 101 appears in the message right after the battery-low text, as the
        // expected string shows.
        unit.write("0002", footSensor(101));
        AppHost.idle();

        assertEquals(context.getString(R.string.foot_sensor_battery_low) + "101. " + context.getString(R.string.foot_sensor_battery_low_details),
                dialogText(R.id.alert_message));
        assertEquals(context.getString(R.string.warning), dialogText(R.id.alert_title));
    }

    @Test
    public void questionMarkShowsTheInstructionsAndBackReturnsToSetup() {
        AdvertiseActivity main = AppHost.startMain();

        tap(main, R.id.set_up_question);
        assertTrue(showing(main, TutorialFirstFragment.class));
        assertFalse(showing(main, TelverioServiceFragment.class));

        // Back is sent through the activity, as the system button would send it.
        main.onBackPressed();
        AppHost.idle();
        assertTrue(showing(main, TelverioServiceFragment.class));
        assertFalse(showing(main, TutorialFirstFragment.class));
    }
}
