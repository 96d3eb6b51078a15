package telverio.com.telverio.bluetooth;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import telverio.com.telverio.model.Charts.DailyLog;
import telverio.com.telverio.model.Database.DailyLogRecords;
import telverio.com.telverio.model.Database.EPGParams;
import telverio.com.telverio.model.Database.SystemSettings;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/** B12 storage: daily logs, EPG params and system settings tables. */
public class BleStorageTest extends BleServiceTestBase {

    @Test
    public void settingsUnitParamsAndDownloadedLogsAreStored() {
        startService();
        SystemSettings.dailyGoal = 7500;
        SystemSettings.UpdateRecord();
        WornUnit unit = WornUnit.create(Enums.LegType.LEFT_LEG, false);
        unit.addDailyLog(5, 2024, 3, 5, 1000);
        unit.addDailyLog(6, 2024, 3, 6, 1200);
        unit.connect();
        idle();
        TelverioCommands.sendDailyLogCommandForLegType(Enums.LegType.LEFT_LEG);
        idle();
        DailyLog.sharedInstance().updateDailyLogsFromBle();

        ArrayList<DailyLogRecords> days = DailyLogRecords.fetchAllRecords();
        assertEquals(2, days.size());
        assertEquals(1000, days.get(0).stepCount);
        assertEquals(1200, days.get(1).stepCount);
        EPGParams params = EPGParams.fetchAllRecords().get(0);
        assertEquals(Enums.EpgPositionType.LowerLeft.ordinal(), params.epgPosition);
        assertEquals("1.53.0", params.applicationVersion);
        SystemSettings.dailyGoal = 0;
        SystemSettings.initSystemSettings();
        assertEquals(7500, SystemSettings.dailyGoal);
    }
}
