/*
 * Checks GATT server start-up and advertising under Robolectric. One test compares the server's
 * services with the four held by the two legs. One starts BLEService by a start command with no
 * client bound and waits for init. One seeds a left-leg bond and follows the advertiser's request
 * count through a connect and a disconnect.
 */
package telverio.com.telverio.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** B1 GATT server start-up and B2 advertising. */
public class BleStartupTest extends BleServiceTestBase {

    @Test
    public void startedServiceServesTheFourLegServices() {
        startService();

        List<BluetoothGattService> services = Arrays.asList(
                manager.mLeftLeg.mServiceCharacteristics.novusDeviceIDService,
                manager.mLeftLeg.mServiceCharacteristics.novusDeviceService,
                manager.mRightLeg.mServiceCharacteristics.novusDeviceIDService,
                manager.mRightLeg.mServiceCharacteristics.novusDeviceService);
        // Sets are compared, so order does not matter, but both sides must hold exactly these four
        // services.
        assertEquals(new HashSet<BluetoothGattService>(services), new HashSet<BluetoothGattService>(manager.mGattServer.getServices()));
        HashSet<UUID> uuids = new HashSet<UUID>();
        for (BluetoothGattService service : services)
            uuids.add(service.getUuid());
        // Four distinct UUIDs, so no two leg services share one.
        assertEquals(4, uuids.size());
    }

    @Test
    public void serviceStartedBeforeAnyClientBindsItStartsTheGattServer() {
        // Created and started with flags 0 and start id 1 directly, so no activity binds the
        // service.
        Robolectric.buildService(BLEService.class).create().startCommand(0, 1);
        AppHost.waitFor(() -> AppHost.manager().isBluetoothInitCompleted());
    }

    @Test
    public void bondedLegIsAdvertisedUntilItConnectsAndAgainWhenItLeaves() {
        // The bond is stored before start-up, so advertising begins as soon as the server is up.
        TelverioPreferences.getInstance().putBooleanInPrefs(context, "BONDED_LEFT", true);
        startService();
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        idle();
        // One active request means advertising started once.
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        assertTrue(manager.isAdvertising());
        assertEquals("MDroid", BluetoothAdapter.getDefaultAdapter().getName());
        // The only service UUID advertised is this one.
        assertEquals(Arrays.asList(ParcelUuid.fromString("c113f010-632f-4648-b494-b69bed68c72d")),
                advertiser.getLastAdvertisingData().getServiceUuids());

        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        unit.connect();
        idle();
        // When the bonded leg connects, the request is withdrawn and advertising stops.
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        assertFalse(manager.isAdvertising());

        unit.disconnect();
        idle();
        // Leaving restarts advertising with one request again.
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        assertTrue(manager.isAdvertising());
    }
}
