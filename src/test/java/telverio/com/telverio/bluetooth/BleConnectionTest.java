/*
 * Exercises connection handling with WornUnit peers and, in two tests, direct calls into the GATT
 * server callback with hand-made devices and characteristics. Results are read from the EventBus
 * messages the base class records, stored preferences, the manager's leg objects and the shadow
 * server's responses. The refresh test also fires the left leg's connection-processing timer
 * directly and then waits for the command it sends.
 */
package telverio.com.telverio.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import org.junit.Test;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;
import telverio.com.telverio.utill.AppUtil;

/** B3 connect and disconnect, B4 bonding, B5 connection processing, and the unknown-leg rule. */
public class BleConnectionTest extends BleServiceTestBase {

    @Test
    public void unitConnectingAndLeavingIsPostedForItsLeg() {
        startService();
        WornUnit unit = WornUnit.create(Enums.LegType.RIGHT_LEG, false);

        unit.connect();
        idle();
        assertEquals(Enums.LegType.RIGHT_LEG, events("MSG_CONNECTED").get(0).legPosition);
        // A right-leg unit is connected, and isLegConnected(false) reports it, so false selects
        // the right leg.
        assertTrue(manager.isLegConnected(false));

        unit.disconnect();
        idle();
        assertEquals(Enums.LegType.RIGHT_LEG, events("MSG_DISCONNECTED").get(0).legPosition);
        assertFalse(manager.isLegConnected(false));
    }

    @Test
    public void unitBondsWithTheLegWhoseServiceItWrites() {
        startService();
        // With the true flag the unit writes to its leg's service and bonds, which the preferences
        // below show.
        WornUnit unit = WornUnit.create(Enums.LegType.RIGHT_LEG, true);

        unit.connect();
        idle();

        TelverioPreferences prefs = TelverioPreferences.getInstance();
        // Only the right leg's bond, MAC and upper-is-central flag are stored; the left leg stays
        // unbonded.
        assertTrue(prefs.getBooleanFromPrefs(context, "BONDED_RIGHT"));
        assertFalse(prefs.getBooleanFromPrefs(context, "BONDED_LEFT"));
        assertEquals(unit.device().getAddress(), prefs.getStringFromPrefs(context, "MAC_ID_RIGHT"));
        assertTrue(prefs.getBooleanFromPrefs(context, "RIGHT_UPPER_IS_CENTRAL"));
        // Leg status comes in for the upper-right position, since this unit bonded as the right
        // leg's central.
        assertEquals(Enums.EpgPositionType.UpperRight, events("MSG_LEG_STATUS").get(0).epgPosition);
        // The device info read from 2100 is 20 bytes: these seven bytes first, zeros after.
        byte[] peripheralInfo = new byte[20];
        System.arraycopy(new byte[]{0x00, 0x01, 0x01, 0x02, 0x01, 0x08, (byte) 0xD1}, 0, peripheralInfo, 0, 7);
        assertArrayEquals(peripheralInfo, unit.read("2100"));
    }

    @Test
    public void centralReportingTheOtherLegDoesNotBond() {
        startService();
        BluetoothDevice central = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:98");

        // Writes central info straight to the right leg's characteristic, bypassing WornUnit; this
        // payload leaves the leg unbonded.
        host().getGattServerCallback().onCharacteristicWriteRequest(central, 1, manager.mRightLeg.mServiceCharacteristics.centralDeviceInfoCharacteristic,
                false, true, 0, new byte[]{0x00, 0x01, 0x04, 0x00, 0x00, (byte) 0xD1});

        assertFalse(TelverioPreferences.getInstance().getBooleanFromPrefs(context, "BONDED_RIGHT"));
    }

    @Test
    public void lowerUnitCompletesConnectionProcessing() {
        startService();
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);

        unit.connect();
        idle();

        // Completion is posted for the left leg, whose state is now BondedNormal.
        assertEquals(Enums.LegType.LEFT_LEG, events("MSG_CONNECT_COMPLTED").get(0).legPosition);
        assertEquals(NovusLegNetwork.EpgState.BondedNormal, manager.mLeftLeg.curEpgState);
        assertArrayEquals(new byte[]{0x1F, 0x30}, unit.commands().get(0));
        // The unit's clock agrees with the phone's: its time is not set.
        assertEquals(1, unit.commands().size());
    }

    @Test
    public void refreshSentWhenProcessingTimesOutIsNotSentAgainOnCompletion() {
        WornUnit unit = startServiceWithLowerLeftUnit();
        unit.connect();
        idle();
        int before = unit.commands().size();

        // Calling the timer directly stands in for processing running too long; the timer sends a
        // refresh command.
        manager.mLeftLeg.connectionProcessingTimer(manager.mGattServer, unit.device());
        // Polls until the unit has received the command the timer sent.
        AppHost.waitFor(() -> unit.commands().size() > before);
        // The unit writing 2002 finishes connection processing after the refresh was already sent.
        unit.write("2002", new byte[]{0x01});
        idle();

        // The refresh is sent once; completing processing does not send it a second time.
        assertArrayEquals(new byte[]{0x12, 0x30}, unit.commands().get(before));
        assertEquals(before + 1, unit.commands().size());
    }

    @Test
    public void onlyDeviceInfoIsServedToADeviceOutsideTheLegServices() {
        startService();
        BluetoothDevice stranger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        // The service gets a random UUID, so the device falls outside both legs' services.
        BluetoothGattService foreignService = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic foreign = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // This one uses the device-info UUID 2100, the only read served to such a device.
        BluetoothGattCharacteristic deviceInfo = new BluetoothGattCharacteristic(AppUtil.setUuid("2100"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        foreignService.addCharacteristic(foreign);
        foreignService.addCharacteristic(deviceInfo);
        BluetoothGattServerCallback callback = host().getGattServerCallback();

        callback.onCharacteristicReadRequest(stranger, 1, 0, foreign);
        callback.onCharacteristicWriteRequest(stranger, 2, foreign, false, true, 0, new byte[]{0x01});
        callback.onCharacteristicReadRequest(stranger, 3, 0, deviceInfo);

        // Both the read and the write on the foreign characteristic are refused as not supported.
        assertEquals(BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, host().response(stranger, 1).status);
        assertEquals(BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, host().response(stranger, 2).status);
        assertEquals(BluetoothGatt.GATT_SUCCESS, host().response(stranger, 3).status);
    }
}
