/*
 * Covers pairing started from the Setup screen's Bluetooth button. startPairing opens the app and
 * taps the button, and sets main for later checks. It then checks that a loader dialog shows and
 * that one advertisement with the service UUID and device name runs. The tests end pairing by a
 * unit connecting, the user backing out, or 30 seconds passing. One test shows that with Bluetooth
 * off no advertising starts.
 */
package telverio.com.telverio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.os.ParcelUuid;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowToast;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** J5: pairing from the Setup screen's Bluetooth button and its three endings. */
public class TelverioServiceFragmentPairingTest extends ScreenTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    private AdvertiseActivity main;

    /**
     * The request count of the shadowed LE advertiser tells how many advertisements are running.
     */
    private static ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
    }

    /** Opens Setup, taps the Bluetooth button and checks the app advertises itself for pairing. */
    private void startPairing() {
        main = AppHost.startMain();
        // Checked before the tap, so the advertising asserted afterwards is known to come from it.
        assertFalse(AppHost.manager().isAdvertising());

        tap(main, R.id.bluetooth_btn);

        assertNotNull(shownDialog().findViewById(R.id.loader));
        assertTrue(AppHost.manager().isAdvertising());
        // Exactly one request, so pairing starts a single advertisement.
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        assertEquals("MDroid", BluetoothAdapter.getDefaultAdapter().getName());
        AdvertiseData data = advertiser().getLastAdvertisingData();
        assertEquals(Arrays.asList(ParcelUuid.fromString("c113f010-632f-4648-b494-b69bed68c72d")), data.getServiceUuids());
        assertTrue(data.getIncludeDeviceName());
    }

    private void assertAdvertisingStopped() {
        assertFalse(AppHost.manager().isAdvertising());
        assertEquals(0, advertiser().getAdvertisementRequestCount());
    }

    @Test
    public void unitCompletingConnectionProcessingEndsPairing() {
        startPairing();

        // A unit connecting while the loader shows ends pairing: a success toast, the dialog
        // closed and the unit's icon shown.
        AppHost.connect(WornUnit.create(Enums.LegType.RIGHT_LEG, false));

        assertEquals(context.getString(R.string.pair_successful), ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
        assertTrue(shown(main, R.id.right_lower_epg));
        // Setup is still showing 30 seconds later, so the timeout that opens the instructions did
        // not fire after a completed pairing.
        AppHost.idleFor(Duration.ofSeconds(30));
        assertTrue(showing(main, TelverioServiceFragment.class));
    }

    @Test
    public void userCancellingStopsAdvertising() {
        startPairing();

        // Back on the loader dialog is the user's cancel.
        shownDialog().onBackPressed();
        AppHost.idle();

        assertNull(shownDialog());
        assertAdvertisingStopped();
        AppHost.idleFor(Duration.ofSeconds(30));
        assertTrue(showing(main, TelverioServiceFragment.class));
        // A bonded unit reconnecting on its own later is no pairing of the user's.
        AppHost.connect(WornUnit.create(Enums.LegType.RIGHT_LEG, false));
        // The cancel above must leave pairing over, so this later connection raises no success
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noUnitWithin30SecondsStopsAdvertisingAndShowsTheInstructions() {
        startPairing();

        // At 29 seconds the dialog is still up. One more second reaches 30, which closes it, stops
        // advertising and opens the instructions.
        AppHost.idleFor(Duration.ofSeconds(29));
        assertNotNull(shownDialog());
        AppHost.idleFor(Duration.ofSeconds(1));

        assertNull(shownDialog());
        assertAdvertisingStopped();
        assertTrue(showing(main, TutorialFirstFragment.class));
    }

    @Test
    public void withBluetoothOffTheButtonOnlyWarns() {
        main = AppHost.startMain();
        // switchBluetooth changes the adapter and also sends the state broadcast, so the app
        // learns Bluetooth is off before the tap.
        TelverioServiceFragmentTest.switchBluetooth(false);

        tap(main, R.id.bluetooth_btn);

        assertEquals(context.getString(R.string.bluetoothNotEnabled), dialogText(R.id.alert_message));
        assertEquals(context.getString(R.string.warning), dialogText(R.id.alert_title));
        assertFalse(AppHost.manager().isAdvertising());
        assertEquals(0, advertiser().getAdvertisementRequestCount());
    }
}
