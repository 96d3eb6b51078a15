/*
 * Drives the splash screen under Robolectric through AppHost, which launches activities, advances
 * the clock and reports the activity each one started. Each test arranges the Bluetooth adapter or
 * stored data, launches the splash, idles three seconds, and then checks what the splash shows or
 * which activity follows it. The first test runs a full unit connect on the main screen before
 * relaunching, so the unit params it checks come from that earlier run.
 */
package telverio.com.telverio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.fragment.CheckBLEFragment;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.HostBluetoothAdapterShadow;
import telverio.com.telverio.testunit.WornUnit;

/**
 * J1 splash: database and stored unit params loaded, then the next screen by the adapter's state and
 * features; B12 the unit params stored on connect and read back on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void reset() {
        // Runs before every test. The first test also calls AppHost.reset mid-way and still
        // expects the params its connect stored, so the test relies on that store surviving a
        // reset.
        AppHost.reset();
    }

    @Test
    public void splashLoadsStoredUnitParamsThenOpensTheMainScreen() {
        AppHost.startMain();
        // Connecting a left-leg unit on the main screen is what stores its params; the reset that
        // follows starts the app over.
        AppHost.connect(WornUnit.create(Enums.LegType.LEFT_LEG, false));
        AppHost.reset();

        Activity splash = AppHost.launch();
        // Only the lower-left position was connected, so only it has the unit's version; lower
        // right keeps an empty string.
        assertEquals("1.53.0", BNSBodyData.getSingleton().getEPGParams(Enums.EpgPositionType.LowerLeft).applicationVersion);
        assertEquals("", BNSBodyData.getSingleton().getEPGParams(Enums.EpgPositionType.LowerRight).applicationVersion);
        // Before the delay runs out, the splash has started nothing yet.
        assertNull(AppHost.next(splash));

        // Three seconds of clock is enough for the splash to pass its wait and move on.
        AppHost.idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertTrue(AppHost.next(splash) instanceof AdvertiseActivity);
    }

    @Test
    public void backOnTheSplashLeavesWithoutOpeningTheMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        // Back finishes the splash before its delay ends; the controller then tears it down fully
        // before the clock is run out.
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        AppHost.idleFor(Duration.ofSeconds(3));

        // The delayed step starts nothing once the splash has been left.
        assertNull(AppHost.next(splash.get()));
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // With the adapter off, the splash puts CheckBLEFragment in its container instead of
        // moving on.
        BluetoothAdapter.getDefaultAdapter().disable();

        Activity splash = AppHost.launch();
        AppHost.idleFor(Duration.ofSeconds(3));

        assertTrue(((FragmentActivity) splash).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CheckBLEFragment);
        assertNull(AppHost.next(splash));
    }

    @Test
    public void adapterWithoutScanBatchingGetsTheErrorAndStays() {
        ((HostBluetoothAdapterShadow) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setIsOffloadedScanBatchingSupported(false);

        // The adapter here reports no offloaded scan batching, so the splash shows the
        // advertising-not-supported message in a dialog and stays open.
        Activity splash = AppHost.launch();
        AppHost.idleFor(Duration.ofSeconds(3));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.bluetoothAdvertisingNotSupported), ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        assertFalse(splash.isFinishing());
        assertNull(AppHost.next(splash));
    }
}
