/*
 * Connects a lower-left unit with a preset step count, asks for today's step count, and checks the
 * messages posted for status, configuration and step count against the data held in BNSBodyData's
 * left leg.
 */
package telverio.com.telverio.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSLegData;
import telverio.com.telverio.model.BleDailyStepCount;
import telverio.com.telverio.model.BleLegStatus;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** B7 status intake. */
public class BleStatusIntakeTest extends BleServiceTestBase {

    @Test
    public void unitStatusAndStepCountArePostedWithTheirData() {
        startService();
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        // Set before connecting, so the unit reports this value when asked.
        unit.setStepCount(10000);
        unit.connect();
        idle();

        TelverioCommands.sendTodayStepCountCommand();
        idle();

        BNSLegData left = BNSBodyData.getSingleton().leftLegData;
        MessageEvent legStatus = events("MSG_LEG_STATUS").get(0);
        assertEquals(Enums.EpgPositionType.LowerLeft, legStatus.epgPosition);
        // The event carries the very object stored under 0001 in the left leg's data.
        assertSame(left.uuidLegData.get("0001"), legStatus.characteristicData);
        assertEquals("1.53.0", ((BleLegStatus) legStatus.characteristicData).applicationVerStr);
        assertEquals(Enums.EpgPositionType.LowerLeft, events("MSG_EPG_CONFIGURATION").get(0).epgPosition);
        assertEquals(Enums.LegType.LEFT_LEG, events("MSG_TODAY_STEP_COUNT").get(0).legPosition);
        assertEquals(10000, ((BleDailyStepCount) left.uuidLegData.get("0012")).stepCount);
        // The unit reports no fault, so no fault message is posted.
        assertTrue(events("MSG_FAULT_STATUS").isEmpty());
    }
}
