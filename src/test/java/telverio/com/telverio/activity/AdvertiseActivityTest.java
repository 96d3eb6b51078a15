/*
 * Exercises the main screen through AppHost: bottom-tab clicks and Back against the screen shown
 * in the fragment container and the lit tab icon, the dimmed tabs while a unit is connected, the
 * exit dialog's Bluetooth shutdown, and the app's response to adapter state and bond state
 * broadcasts. Each test starts from AppHost.reset and startMain and sets the main field, which the
 * helpers read. Broadcasts are built by hand, one per state change, and delivered by idling the
 * main looper.
 */
package telverio.com.telverio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.R;
import telverio.com.telverio.bluetooth.BLEService;
import telverio.com.telverio.bluetooth.TelverioCommands;
import telverio.com.telverio.fragment.ContactFragment;
import telverio.com.telverio.fragment.DeviceDetails;
import telverio.com.telverio.fragment.MoreFragment;
import telverio.com.telverio.fragment.TelverioServiceFragment;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.HostGattServerShadow;
import telverio.com.telverio.testunit.WornUnit;

/** J3 bottom tabs, back and exit; B11 the system Bluetooth broadcasts the main screen receives. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseActivityTest {

    private AdvertiseActivity main;

    @Before
    public void reset() {
        // Runs before each test so the app's singletons and EventBus start fresh rather than
        // carrying over from the previous test.
        AppHost.reset();
    }

    @Test
    public void tabsSwitchScreensAndBackReturnsToThePreviousOneWithItsTabAndBar() {
        main = AppHost.startMain();

        click(R.id.more_layout);
        click(R.id.more_layout);
        assertTrue(shown() instanceof MoreFragment);
        click(R.id.setup_layout);
        assertTrue(shown() instanceof TelverioServiceFragment);

        // Back from Setup returns to More, and the More tab icon shows its selected drawable
        // again.
        main.onBackPressed();
        AppHost.idle();
        assertTrue(shown() instanceof MoreFragment);
        assertLit(R.id.more, R.drawable.more_select);

        // More tapped twice was stacked once.
        main.onBackPressed();
        AppHost.idle();
        assertTrue(shown() instanceof TelverioServiceFragment);
        assertLit(R.id.set_up, R.drawable.setup_select);

        // Leaving a More child screen, by its arrow or by Back, brings More back with the bar.
        View bar = main.findViewById(R.id.bottom_bar);
        click(R.id.more_layout);
        // Opening the device details row from More hides the bottom bar while that screen shows.
        click(R.id.device_details);
        assertTrue(shown() instanceof DeviceDetails);
        assertEquals(View.GONE, bar.getVisibility());
        // The arrow is looked up in the shown fragment's own view and clicked, and idle lets the
        // resulting fragment change run.
        shown().getView().findViewById(R.id.left_view).performClick();
        AppHost.idle();
        assertTrue(shown() instanceof MoreFragment);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertLit(R.id.more, R.drawable.more_select);

        click(R.id.contact);
        assertTrue(shown() instanceof ContactFragment);
        assertEquals(View.GONE, bar.getVisibility());
        main.onBackPressed();
        AppHost.idle();
        assertTrue(shown() instanceof MoreFragment);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void gatedTabsStayDimAndDoNothingWithAUnitConnected() {
        main = AppHost.startMain();
        AppHost.connect(WornUnit.create(Enums.LegType.LEFT_LEG, false));

        // Each gated tab is clicked, stays at half alpha and leaves the Setup screen in place; the
        // zero delta makes the alpha check exact.
        for (int id : new int[]{R.id.manage_device_layout, R.id.activity_layout}) {
            click(id);
            assertEquals(0.5f, main.findViewById(id).getAlpha(), 0f);
            assertTrue(shown() instanceof TelverioServiceFragment);
        }
    }

    @Test
    public void exitShutsBluetoothDownAndEndsTheTask() {
        // Stored before startMain so the preference is already present when the app starts.
        TelverioPreferences.getInstance().putBooleanInPrefs(RuntimeEnvironment.getApplication(), "BONDED_LEFT", true);
        main = AppHost.startMain();
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        BluetoothGattServer server = HostGattServerShadow.openServer();
        // Exactly one advertisement is running before exit, so the zero below shows the exit
        // stopped it.
        assertEquals(1, advertiser.getAdvertisementRequestCount());

        main.onBackPressed();
        // No idle follows the confirm click, so the shutdown checked below must happen within the
        // click itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();

        assertEquals(0, advertiser.getAdvertisementRequestCount());
        assertTrue(server.getServices().isEmpty());
        assertTrue(shadowOf(server).isClosed());
        assertTrue(main.isFinishing());
    }

    @Test
    public void bluetoothTurnedOffAndOnShowsAndHidesTheSetupBanner() {
        main = AppHost.startMain();
        View banner = main.findViewById(R.id.ble_check);
        assertEquals(View.GONE, banner.getVisibility());

        BluetoothAdapter.getDefaultAdapter().disable();
        // Three states give two broadcasts, ON to TURNING_OFF and TURNING_OFF to OFF; the banner
        // shows once the adapter is off.
        adapterStates(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF);
        assertEquals(View.VISIBLE, banner.getVisibility());

        BluetoothAdapter.getDefaultAdapter().enable();
        adapterStates(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void removedBondDropsTheLegsUnitAndANewBondTakesItBack() {
        main = AppHost.startMain();
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        AppHost.connect(unit);

        bondStates(unit.device(), BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
        // The command count is taken after the bond is removed, so an equal count after the
        // refresh shows no command went to the dropped unit.
        int sent = unit.commands().size();
        TelverioCommands.sendRefreshStatusCommand();
        AppHost.idle();
        assertEquals(sent, unit.commands().size());

        bondStates(unit.device(), BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        TelverioCommands.sendRefreshStatusCommand();
        AppHost.idle();
        // After the rebond, two broadcasts from NONE through BONDING to BONDED, the same refresh
        // reaches the unit as exactly one more command.
        assertEquals(sent + 1, unit.commands().size());

        // With the service lost, a bond change is let pass instead of crashing the app.
        ReflectionHelpers.<ServiceConnection>getField(main, "mConn").onServiceDisconnected(new ComponentName(main, BLEService.class));
        // Passes as long as delivering this broadcast throws nothing.
        bondStates(unit.device(), BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
    }

    /** Sends the adapter's state changes as the system does, one broadcast a step. */
    private void adapterStates(int... states) {
        // Starting at 1 pairs each state with the one before it; fewer than two states send
        // nothing.
        for (int i = 1; i < states.length; i++) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, states[i - 1]);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, states[i]);
            main.sendBroadcast(intent);
        }
        // One idle after the loop delivers the queued broadcasts before the caller asserts.
        AppHost.idle();
    }

    /** Sends the device's bond-state changes as the system does, one broadcast a step. */
    private void bondStates(BluetoothDevice device, int... states) {
        for (int i = 1; i < states.length; i++) {
            Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, states[i - 1]);
            intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, states[i]);
            main.sendBroadcast(intent);
        }
        AppHost.idle();
    }

    private void click(int id) {
        // Idling after the click lets work the click posted to the main looper run before the
        // caller checks the screen.
        main.findViewById(id).performClick();
        AppHost.idle();
    }

    private void assertLit(int tab, int selectedIcon) {
        // Compares the resource id that the tab's current drawable was created from, which
        // Robolectric records, with the expected selected icon.
        assertEquals(selectedIcon, shadowOf(((ImageView) main.findViewById(tab)).getDrawable()).getCreatedFromResId());
    }

    /** The screen showing in the fragment container. */
    private Fragment shown() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment in the container counts; if none is found null is returned
            // and the caller's instanceof check fails.
            if (fragment.getId() == R.id.fragment_container && fragment.isVisible())
                return fragment;
        }
        return null;
    }
}
