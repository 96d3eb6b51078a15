package telverio.com.telverio.model.Database;

import android.text.TextUtils;
import android.util.Log;

import telverio.com.telverio.database.ISQLiteMappDatabse;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSEpgData;
import telverio.com.telverio.model.BNSLegData;
import telverio.com.telverio.model.Enums;

import java.util.ArrayList;

/**
 * Start-up steps for the table classes (create, register, bind to the helper), loading of the
 * stored EPG params, and their update when a leg finishes connecting.
 */
public class BNSDatabaseController {

    private static boolean tablesAdded = false;

    private static ISQLiteMappDatabse[] getTables() {
        return new ISQLiteMappDatabse[] { EPGData.getInstance(), DailyLogRecords.getInstance(),
                SystemSettings.getInstance(), EPGParams.getInstance() };
    }

    public static void createDBInstance() {
        getTables();
    }

    /**
     * Registers every table with DatabaseHelper. Must run before DatabaseHelper.createInstance,
     * and registers only once per process, since the helper's table list is static.
     */
    public static void initDatabase() {
        if (tablesAdded) {
            return;
        }
        for (ISQLiteMappDatabse table : getTables()) {
            table.init();
        }
        tablesAdded = true;
    }

    /**
     * Binds every table to the helper. Needed on every start, because the tables' onCreate only
     * runs when the database file is created.
     */
    public static void setupDatabase() {
        for (ISQLiteMappDatabse table : getTables()) {
            table.setupDB();
        }
    }

    /**
     * Hands each stored record to its position and gives positions without one the defaults.
     */
    public static void loadAllEPGParams() {
        try {
            BNSBodyData bodyData = BNSBodyData.getSingleton();
            Enums.EpgPositionType[] positions = Enums.EpgPositionType.values();
            boolean[] loaded = new boolean[positions.length];

            ArrayList<EPGParams> records = EPGParams.fetchAllRecords();
            for (EPGParams record : records) {
                bodyData.setEPGParams(record, positions[record.epgPosition]);
                loaded[record.epgPosition] = true;
            }
            for (Enums.EpgPositionType position : positions) {
                if (!loaded[position.ordinal()]) {
                    bodyData.setDefaultEPGParams(position);
                }
            }
        } catch (Exception e) {
            Log.d("Database", "Error loading EPG params : " + e.toString());
        }
    }

    /**
     * For each available EPG of the leg: when its node position or application version differs
     * from the stored record, the component counts as replaced and its params start again from
     * the defaults. The record, with the current EPG's identity, is then saved.
     */
    public static void updateComponentReplacement(BNSLegData legData, Enums.LegType legType) {
        try {
            for (boolean isUpper : new boolean[] { false, true }) {
                BNSEpgData epgData = legData.getEPGData(isUpper);
                if (!epgData.isEpgAvail) {
                    continue;
                }
                EPGParams params = legData.getEPGParams(isUpper);
                if (params == null || params.nodePosition != epgData.nodePosition
                        || !TextUtils.equals(params.applicationVersion, epgData.applicationVerStr)) {
                    Log.d("Database", "Component replaced at " + epgData.position + " (" + legType + ")");
                    legData.setDefaultEPGParams(isUpper);
                    params = legData.getEPGParams(isUpper);
                    params.nodePosition = epgData.nodePosition;
                    params.applicationVersion = epgData.applicationVerStr;
                    EPGParams.insertOrUpdateRecord(params, epgData.position.ordinal());
                }
            }
        } catch (Exception e) {
            Log.d("Database", "Error updating component replacement : " + e.toString());
        }
    }
}
