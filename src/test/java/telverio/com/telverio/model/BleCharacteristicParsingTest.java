package telverio.com.telverio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leg status and EPG time payloads a unit writes, read the way their callers expect. */
@RunWith(RobolectricTestRunner.class)
public class BleCharacteristicParsingTest {

    @Test
    public void legStatusReadsFaultBatteryVoltageAndVersions() {
        BleLegStatus status = new BleLegStatus(Enums.LegType.LEFT_LEG, false);
        byte[] data = {20, 80, 1, BleLegStatus.BNS_BT_EPG_STATUS__GAIT_MODE_STIM_ENABLED, 1,
                (byte) 0x34, 0x12, 3, 0, 12, 1, 2, 3, 7, 8, 9};
        assertEquals(0, status.updateData(data));
        assertEquals(20, status.faultID);
        assertEquals(80, status.batteryLevel);
        assertEquals(0x1234, status.epgBatteryVoltage);
        assertEquals("3.0.12", status.applicationVerStr);
        assertEquals("7.8.9", status.softDeviceVerStr);
        assertTrue(status.epgAvail);

        data[3] = BleLegStatus.BNS_BT_EPG_STATUS__NOT_PRESENT;
        status.updateData(data);
        assertFalse(status.epgAvail);
    }

    @Test
    public void epgTimeAsksForResyncOnlyPastFiveMinutes() {
        BleEpgTime time = new BleEpgTime(Enums.LegType.RIGHT_LEG, true);
        byte[] now = time.getData();
        time.updateData(now);
        assertFalse(time.updateEPGTime);

        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -10);
        byte[] late = {(byte) (earlier.get(Calendar.YEAR) - 2000), (byte) (earlier.get(Calendar.MONTH) + 1),
                (byte) earlier.get(Calendar.DAY_OF_MONTH), (byte) earlier.get(Calendar.HOUR_OF_DAY),
                (byte) earlier.get(Calendar.MINUTE), 0};
        time.updateData(late);
        assertTrue(time.updateEPGTime);
    }
}
