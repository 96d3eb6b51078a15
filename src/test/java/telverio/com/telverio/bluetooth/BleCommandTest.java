/*
 * Checks the command path from TelverioCommands through the GATT server to a connected lower-left
 * unit, using the shadow server's notification log and the unit's own command and read records.
 * Each test connects the unit and idles so connection processing is done before it counts what is
 * sent. Commands go out as confirmed notifications one at a time: the second is held until the
 * unit acknowledges the first, which idling lets happen.
 */
package telverio.com.telverio.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BleEpgStimulationLevel;
import telverio.com.telverio.model.BleLegStatus;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.HostGattServerShadow;
import telverio.com.telverio.testunit.WornUnit;

/** B6 command queue, B8 clock sync and B10 answering the unit's reads. */
public class BleCommandTest extends BleServiceTestBase {

    /**
     * A fresh lower-left unit is made before each test; it is not connected until the test calls
     * connect.
     */
    private WornUnit unit;

    @Before
    public void start() {
        unit = startServiceWithLowerLeftUnit();
    }

    @Test
    public void nextCommandWaitsForTheUnitsAcknowledgement() {
        unit.connect();
        idle();
        // Counting after connection means only the commands this test sends are checked.
        int sent = host().notifications().size();

        TelverioCommands.sendStimulationGaitModeCommand(true, Enums.EpgPositionType.LowerLeft);
        TelverioCommands.sendStimulationLevel(4, Enums.EpgPositionType.LowerLeft);

        List<HostGattServerShadow.Notification> notified = host().notifications();
        // Only the gait-mode command is out; the level command waits behind it.
        assertEquals(sent + 1, notified.size());
        assertArrayEquals(new byte[]{0x09, 0x30}, notified.get(sent).value);
        assertTrue(notified.get(sent).confirm);
        // Idling lets the unit confirm the first notification, which releases the queued level
        // command.
        idle();
        notified = host().notifications();
        assertEquals(sent + 2, notified.size());
        assertArrayEquals(new byte[]{0x04, 0x00}, notified.get(sent + 1).value);
        // The status under 0001 shows gait-mode stimulation enabled and no request left in
        // progress.
        BleLegStatus status = (BleLegStatus) BNSBodyData.getSingleton().leftLegData.uuidLegData.get("0001");
        assertEquals(BleLegStatus.BNS_BT_EPG_STATUS__GAIT_MODE_STIM_ENABLED, status.epgStatus);
        assertFalse(status.uuidInProgress);
    }

    @Test
    public void unitClockMoreThanFiveMinutesOffIsSetToThePhoneTime() {
        Calendar longAgo = Calendar.getInstance();
        // A 2010 clock is far more than five minutes off the phone's, so connecting adds a
        // time-set command.
        longAgo.set(2010, Calendar.JANUARY, 1, 0, 0, 0);
        unit.setClock(longAgo);

        unit.connect();
        idle();

        // The time-set command is the second one, after the connection command.
        assertArrayEquals(new byte[]{0x21, 0x00}, unit.commands().get(1));
        assertTrue(Math.abs(unit.clock().getTimeInMillis() - System.currentTimeMillis()) < 2000);
        // Exactly two commands: once the clock is set, nothing more is sent.
        assertEquals(2, unit.commands().size());
    }

    @Test
    public void unitToldOfANewLevelReadsIt() {
        unit.connect();
        idle();

        TelverioCommands.sendStimulationLevel(7, Enums.EpgPositionType.LowerLeft);
        idle();

        BleEpgStimulationLevel level = (BleEpgStimulationLevel) events("MSG_STIMULATION_LEVEL").get(0).characteristicData;
        assertEquals(Enums.EpgPositionType.LowerLeft, level.mEpgPostion);
        // After being told of level 7, the unit reads 0004 back and gets that one byte.
        assertArrayEquals(new byte[]{7}, unit.read("0004"));
    }
}
