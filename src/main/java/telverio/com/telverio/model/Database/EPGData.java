/*
 * Stores per-day, per-position EPG readings (amplitude, resistance, training time) in the epg_data
 * table, keyed by the pair of day number and position. getEPGDataRecord turns a BleEpgDailyLogData
 * reading plus a position into a record, insertOrUpdateRecord writes it, and fetchAllRecords reads
 * every row back sorted by day. The static mDbHelper must be set through onCreate, onUpgrade or
 * setupDB before any static method runs, and each database method ends with closeDB.
 */
package telverio.com.telverio.model.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.database.ISQLiteMappDatabse;
import telverio.com.telverio.model.BleEpgDailyLogData;
import telverio.com.telverio.model.Enums;
import telverio.com.telverio.utill.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class EPGData implements ISQLiteMappDatabse {

    /**
     * Exists only to give the inner comparator used by sortArray an enclosing instance.
     */
    private static EPGData instance ;

    public int daysSince2000 ;
    public Date date ;
    /**
     * Stored as the ordinal of Enums.EpgPositionType, so reordering that enum's constants changes
     * what existing rows mean.
     */
    public int epgPosition ;
    public int currentAmplitude ;
    public int resistance ;
    public int trainingModeTime ;

    private static final String TABLE_NAME = "epg_data" ;
    private static final String KEY_ID = "num_days" ;
    private static final String EPG_POSITION = "epg_position" ;
    private static final String AMPLITUDE = "amplitude" ;
    private static final String RESISTANCE = "resistance" ;
    private static final String TRAINING_TIME = "training_time" ;

    private static DatabaseHelper mDbHelper ;

    /**
     * The composite primary key allows one row per day for each position; two positions on the
     * same day are separate rows.
     */
    private static final String  CREATE_TABLE_STR = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + KEY_ID + " INTEGER,"
            + EPG_POSITION + " INTEGER,"
            + AMPLITUDE + " INTEGER,"
            + RESISTANCE + " INTEGER, "
            + TRAINING_TIME + " INTEGER, "
            + "PRIMARY KEY (" + KEY_ID + ", "+EPG_POSITION+"))" ;

    public static EPGData getInstance()
    {
        if (instance == null)
        {
            instance = new EPGData() ;
        }

        return instance ;
    }

    /**
     * Keeps the helper for the static methods, then creates the table.
     */
    @Override
    public void onCreate(SQLiteDatabase database, DatabaseHelper databaseHelperObj) {
        mDbHelper = databaseHelperObj ;
        database.execSQL(CREATE_TABLE_STR);
        Log.d("Database", "EPG Data onCreate called");
    }

    /**
     * Only refreshes the helper reference; the schema is left unchanged on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, DatabaseHelper databaseHelperObj, int oldVersion, int newVersion) {
        mDbHelper = databaseHelperObj;
        Log.d("Database", "EPG Data onUpgrade called");
    }

    @Override
    public void init() {
        DatabaseHelper.addTable(this);
    }

    @Override
    public void setupDB() {

        // Takes the shared helper so the static methods work even when onCreate and onUpgrade did
        // not set it.
        mDbHelper = DatabaseHelper.getInstance() ;

    }

    /**
     * @description : This is used for fetching all records from DB
     * @return : ArrayList<EPGData>
     */
    public static ArrayList<EPGData> fetchAllRecords()
    {
        ArrayList<EPGData> recordsList = new ArrayList<EPGData>() ;

        // Select All From The Table
        String query = "SELECT  * FROM " + TABLE_NAME ;

        SQLiteDatabase database = mDbHelper.getReadableDatabase() ;
        Cursor cursor = database.rawQuery(query, null) ;

        // Looping Through All Rows And Add To List
        if (cursor.moveToFirst())
        {
            do
            {
                EPGData recordObj = new EPGData() ;

                // date is rebuilt from the stored day number; the position stays an int and is not
                // mapped back to the enum.
                recordObj.daysSince2000 = cursor.getInt(cursor.getColumnIndex(KEY_ID)) ;
                recordObj.epgPosition = cursor.getInt(cursor.getColumnIndex(EPG_POSITION)) ;
                recordObj.currentAmplitude = cursor.getInt(cursor.getColumnIndex(AMPLITUDE)) ;
                recordObj.resistance = cursor.getInt(cursor.getColumnIndex(RESISTANCE)) ;
                recordObj.trainingModeTime = cursor.getInt(cursor.getColumnIndex(TRAINING_TIME)) ;

                recordObj.date =  AppUtil.getDateFromDaysSince2000(recordObj.daysSince2000) ;

                recordsList.add(recordObj) ;
            }
            while (cursor.moveToNext());
        }
        cursor.close() ;

        closeDB() ;

        // Sorted only by day, and Collections.sort is stable, so rows sharing a day keep the
        // relative order the query returned them in.
        if (recordsList.size()  > 0)
        {
            EPGData objectEPGData = EPGData.getInstance() ;
            objectEPGData.sortArray(recordsList) ;
        }

        return recordsList ;
    }

    /**
     * This method is used to sort the records by day
     * @param epgDataArray
     */
    public void sortArray(ArrayList<EPGData> epgDataArray)
    {
        Collections.sort(epgDataArray, new EPGDataComparator());
    }

    public class EPGDataComparator implements Comparator<EPGData> {

        @Override
        public int compare(EPGData lhs, EPGData rhs) {

            return Integer.valueOf(lhs.daysSince2000).compareTo(rhs.daysSince2000) ;
        }
    }

    /**
     * @description : This method is used to update or insert a record in database, according to already record availability
     * @param epgDataRecord
     * @return : boolean
     */
    public static boolean insertOrUpdateRecord(EPGData epgDataRecord)
    {
        // Select All From The Table
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = "
                + epgDataRecord.daysSince2000 + " AND " + EPG_POSITION + " = " + epgDataRecord.epgPosition ;

        // Both key parts must match for the row to count as present; they are ints, so the built
        // SQL holds only digits.
        SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase() ;
        Cursor cursor = readableDatabase.rawQuery(query, null) ;

        SQLiteDatabase database = mDbHelper.getWritableDatabase() ;
        ContentValues values = new ContentValues() ;

        // Key columns are added only when inserting, so an update never moves a row to another
        // key.
        values.put(AMPLITUDE, epgDataRecord.currentAmplitude) ;
        values.put(RESISTANCE, epgDataRecord.resistance) ;
        values.put(TRAINING_TIME, epgDataRecord.trainingModeTime) ;

        long status = -1;

        if (cursor.getCount() > 0)
        {
            // If record is already present then updating it
            status =  database.update(TABLE_NAME, values, KEY_ID
                    + " = " + epgDataRecord.daysSince2000 + " AND " + EPG_POSITION + " = " + epgDataRecord.epgPosition, null) ;
        }
        else
        {
            // If Record not present, then inserting fresh record
            values.put(KEY_ID, epgDataRecord.daysSince2000) ;
            values.put(EPG_POSITION, epgDataRecord.epgPosition) ;

            status =  database.insert(TABLE_NAME, null, values) ;
        }
        cursor.close() ;

        closeDB() ;
        return status >= 0 ;
    }

    /**
     * @description: This method builds an EPG data record from a daily log for the given position
     * @param epgLog
     * @param positionType
     * @return : EPGData
     */
    public static EPGData getEPGDataRecord(BleEpgDailyLogData epgLog, Enums.EpgPositionType positionType)
    {
        // Unlike DailyLogRecords, the day number is copied from the reading rather than derived
        // from its date, and date is logDate.getTime() with no reduction to the start of day. A
        // null epgLog or positionType throws NullPointerException.
        EPGData epgData = new EPGData();

        epgData.date = epgLog.logDate.getTime() ;
        epgData.daysSince2000 =  epgLog.daysSince2000 ;
        epgData.epgPosition = positionType.ordinal() ;
        epgData.trainingModeTime = epgLog.trainingModeTime ;
        epgData.resistance = epgLog.resistance ;
        epgData.currentAmplitude = epgLog.currentAmplitude ;

        return epgData ;
    }

    /**
     * Closes the helper's database handle if open; each static database method in this class calls
     * it last.
     */
    public static void closeDB()
    {
        SQLiteDatabase database =mDbHelper.getReadableDatabase() ;

        if (database != null && database.isOpen())
        {
            database.close() ;
        }
    }
}
