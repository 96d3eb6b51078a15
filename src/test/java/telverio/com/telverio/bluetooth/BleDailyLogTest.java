/*
 * Checks the daily-log download from a connected lower-left unit: the phone sends the start
 * commands, the unit writes records to characteristic 0019, and each record is stored in
 * BNSBodyData by day. Tests check the unit's command log, the per-day map, the saved start index
 * and has-data flag, and the pending-request flag. One test writes a hand-made 20-byte record from
 * record, another a three-byte record.
 */
package telverio.com.telverio.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BleEpgDailyLogData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** B9 daily-log download, and the rules on a record's header status, end-of-log bit and length. */
public class BleDailyLogTest extends BleServiceTestBase {

    private WornUnit unit;

    @Before
    public void start() {
        unit = startServiceWithLowerLeftUnit();
    }

    @Test
    public void unitLogsAreDownloadedDayByDay() {
        // Two records, index 5 and index 6, on consecutive days with different step counts.
        unit.addDailyLog(5, 2024, 3, 5, 1000);
        unit.addDailyLog(6, 2024, 3, 6, 1200);
        unit.connect();
        idle();
        int before = unit.commands().size();

        TelverioCommands.sendDailyLogCommandForLegType(Enums.LegType.LEFT_LEG);
        idle();

        // Only the commands sent after connecting are kept, so the download's three commands are
        // counted.
        List<byte[]> commands = unit.commands().subList(before, unit.commands().size());
        assertEquals(3, commands.size());
        assertArrayEquals(new byte[]{0x1B, 0x00}, commands.get(0));
        assertArrayEquals(new byte[]{0x17, 0x30}, commands.get(1));
        assertArrayEquals(new byte[]{0x31, 0x30}, commands.get(2));
        // firstEntry and lastEntry come from the per-day map's key order, so they are the first
        // day and the last day.
        assertEquals(1000, logOf(BNSBodyData.uuidEpgDailyLogData.firstEntry().getValue()).stepCount);
        assertEquals(1200, logOf(BNSBodyData.uuidEpgDailyLogData.lastEntry().getValue()).stepCount);
        assertEquals(Enums.LegType.LEFT_LEG, events("MSG_DAILY_LOG_END_OF_LOG").get(0).legPosition);
        // The saved start index ends at 6, the index of the last record.
        assertEquals(6, TelverioPreferences.getInstance().getIntegerFromPrefs(context, "LOWER_LEFT_START_INDEX", -1));
        assertTrue(TelverioPreferences.getInstance().getBooleanFromPrefs(context, "LOWER_LEFT_HAS_LOG_DATA"));
        // The end-of-log record clears the pending request.
        assertFalse(BNSBodyData.getSingleton().isDailyLogRequestPending());
    }

    @Test
    public void headerStatus2RestartsTheLogFromIndexZero() {
        // Seeding index 9 makes the reset to 0 visible.
        TelverioPreferences.getInstance().putIntegerInPrefs(context, "LOWER_LEFT_START_INDEX", 9);
        unit.connect();
        idle();
        TelverioCommands.sendDailyLogCommandForLegType(Enums.LegType.LEFT_LEG);
        idle();
        int before = unit.commands().size();

        // The high header byte 0x20 is the status the test name calls 2. It sets the index to 0,
        // sends the two start commands again and stores nothing.
        unit.write("0019", record(0x20));
        idle();

        assertEquals(0, TelverioPreferences.getInstance().getIntegerFromPrefs(context, "LOWER_LEFT_START_INDEX", -1));
        List<byte[]> commands = unit.commands().subList(before, unit.commands().size());
        assertArrayEquals(new byte[]{0x1B, 0x00}, commands.get(0));
        assertArrayEquals(new byte[]{0x17, 0x30}, commands.get(1));
        assertTrue(BNSBodyData.uuidEpgDailyLogData.isEmpty());
    }

    @Test
    public void truncatedRecordIsDroppedAndTheDownloadStaysPending() {
        unit.connect();
        idle();
        TelverioCommands.sendDailyLogCommandForLegType(Enums.LegType.LEFT_LEG);
        idle();
        int before = unit.commands().size();

        // A record of three bytes, short of the 20 a full record has.
        unit.write("0019", new byte[]{0x05, 0x00, (byte) 0xE8});
        idle();

        // The short record is dropped. Nothing is sent, posted or stored, and the request is still
        // pending.
        assertEquals(before, unit.commands().size());
        assertTrue(events("MSG_DAILY_LOG_INDEX").isEmpty());
        assertTrue(BNSBodyData.uuidEpgDailyLogData.isEmpty());
        assertTrue(BNSBodyData.getSingleton().isDailyLogRequestPending());
    }

    /** A record of index 5 for 2024-03-05 with the given high header byte (status and flag bits). */
    private static byte[] record(int headerHigh) {
        // Byte 0 holds the index and bytes 17 to 19 the date, with the year as 24 for 2024. All
        // other bytes stay zero.
        byte[] record = new byte[20];
        record[0] = 0x05;
        record[1] = (byte) headerHigh;
        record[17] = 24;
        record[18] = 3;
        record[19] = 5;
        return record;
    }

    /**
     * Each day's map is keyed by position name, and this reads the lower-left entry.
     */
    private static BleEpgDailyLogData logOf(HashMap day) {
        return (BleEpgDailyLogData) day.get("LOWER_LEFT");
    }
}
