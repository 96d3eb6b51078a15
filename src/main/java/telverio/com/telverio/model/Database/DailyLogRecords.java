/*
 * Persists one row of walking statistics per day in the daily_logs table and builds those rows
 * from BleEpgDailyLogData readings. getDailyLogRecords folds up to four per-mode readings through
 * combineLogRecord into one record, which insertOrUpdateRecord then writes keyed by daysSince2000.
 * fetchAllRecords reads every row back as a list sorted by that day number. The static mDbHelper
 * is shared by every static method and must first be set through onCreate, onUpgrade or setupDB,
 * or those methods throw NullPointerException; each database method finishes by calling closeDB.
 */
package telverio.com.telverio.model.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.database.ISQLiteMappDatabse;
import telverio.com.telverio.model.BleEpgDailyLogData;
import telverio.com.telverio.utill.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Instances serve both as row value objects and, through getInstance, as the enclosing object that
 * the inner comparator needs.
 */
public class DailyLogRecords implements ISQLiteMappDatabse {

    /**
     * Created lazily by getInstance; in this class it is used only to supply an enclosing instance
     * for sortArray.
     */
    private static DailyLogRecords instance ;

    /**
     * Day number used as the table key; fetchAllRecords derives date from it through
     * AppUtil.getDateFromDaysSince2000, while combineLogRecord derives it from date.
     */
    public int daysSince2000 ;
    public Date date ;
    public int stepCount ;
    public int gaitModeTime ;
    public int walkingTime ;
    /**
     * Boxed, so it may be null; fetchAllRecords sets it from a float read, and combineLogRecord
     * sets 0.0 for a fresh record or copies the first record's value.
     */
    public Double distance ;
    public int pace ;
    public int swingToStanceRatio;

    private static final String TABLE_NAME = "daily_logs" ;
    private static final String KEY_ID = "num_days" ;
    private static final String GAIT_TIME = "gait_time" ;
    private static final String PACE = "pace" ;
    private static final String STEP_COUNT = "step_count" ;
    private static final String WALK_TIME = "walk_time" ;
    private static final String DISTANCE = "distance" ;
    private static final String SWING_TO_STANCE_RATION = "swing_ratio" ;

    private static DatabaseHelper mDbHelper ;
    /**
     * num_days is the INTEGER PRIMARY KEY, so the table holds at most one row per day; distance is
     * the only REAL column.
     */
    private static final String  CREATE_TABLE_STR = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + GAIT_TIME + " INTEGER,"
            + PACE + " INTEGER,"
            + STEP_COUNT + " INTEGER,"
            + WALK_TIME + " INTEGER, "
            + DISTANCE + " REAL,"
            + SWING_TO_STANCE_RATION + " INTEGER)" ;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DailyLogRecords getInstance()
    {
        if (instance == null)
        {
            instance = new DailyLogRecords() ;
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
        Log.d("Database", "DailyLogRecords onCreate called");
    }

    /**
     * Only refreshes the helper reference and logs; the table's schema is left unchanged on a
     * version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, DatabaseHelper databaseHelperObj, int oldVersion, int newVersion) {
        mDbHelper = databaseHelperObj;
        Log.d("Database", "DailyLogRecords onUpgrade called");
    }

    @Override
    public void init() {
        // Registers this table object with DatabaseHelper.
        DatabaseHelper.addTable(this);
    }

    @Override
    public void setupDB() {

        // Takes the helper from DatabaseHelper.getInstance so the static methods can run even when
        // neither onCreate nor onUpgrade set it.
        mDbHelper = DatabaseHelper.getInstance() ;

    }

    /**
     * @description : This is used for fetching all records from DB
     * @return : ArrayList<DailyLogRecords>
     */
    public static ArrayList<DailyLogRecords> fetchAllRecords()
    {
        ArrayList<DailyLogRecords> recordsList = new ArrayList<DailyLogRecords>() ;

        // Select All From The Table
        String query = "SELECT  * FROM " + TABLE_NAME ;

        // Columns are looked up by name below, so the column order in the table does not matter.
        SQLiteDatabase database = mDbHelper.getReadableDatabase() ;
        Cursor cursor = database.rawQuery(query, null) ;

        // Looping Through All Rows And Add To List
        if (cursor.moveToFirst())
        {
            do
            {
                DailyLogRecords recordObj = new DailyLogRecords() ;

                recordObj.daysSince2000 = cursor.getInt(cursor.getColumnIndex(KEY_ID)) ;
                recordObj.gaitModeTime = cursor.getInt(cursor.getColumnIndex(GAIT_TIME)) ;
                recordObj.pace = cursor.getInt(cursor.getColumnIndex(PACE)) ;
                recordObj.stepCount = cursor.getInt(cursor.getColumnIndex(STEP_COUNT)) ;
                recordObj.walkingTime = cursor.getInt(cursor.getColumnIndex(WALK_TIME)) ;
                // Read as float and then widened, so the stored REAL keeps only float precision;
                // for example 1.1 comes back as about 1.100000023841858.
                recordObj.distance = (double) cursor.getFloat(cursor.getColumnIndex(DISTANCE)) ;
                recordObj.swingToStanceRatio = cursor.getInt(cursor.getColumnIndex(SWING_TO_STANCE_RATION)) ;

                // date is not a column; it is rebuilt from the stored day number.
                recordObj.date =  AppUtil.getDateFromDaysSince2000(recordObj.daysSince2000) ;

                recordsList.add(recordObj) ;
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed before closeDB so no open cursor outlives the database handle.
        cursor.close() ;

        closeDB() ;

        // Sorting needs an instance because DailyLogComparator is an inner class; an empty list
        // skips it. Rows end up in ascending day order, e.g. days 7301, 7299, 7300 become 7299,
        // 7300, 7301.
        if (recordsList.size()  > 0)
        {
            DailyLogRecords objectDailyLogRecord = DailyLogRecords.getInstance() ;
            objectDailyLogRecord.sortArray(recordsList) ;
        }

        return recordsList ;
    }

    /**
     * This method is used to sort the records by day
     * @param dailyLogArray
     */
    public void sortArray(ArrayList<DailyLogRecords> dailyLogArray)
    {
        Collections.sort(dailyLogArray, new DailyLogComparator());
    }

    /**
     * Orders records by daysSince2000 ascending; Integer.compareTo gives the sign without the
     * overflow that subtracting two large ints could cause.
     */
    public class DailyLogComparator implements Comparator<DailyLogRecords> {

        @Override
        public int compare(DailyLogRecords lhs, DailyLogRecords rhs) {

            return Integer.valueOf(lhs.daysSince2000).compareTo(rhs.daysSince2000) ;
        }
    }

    /**
     * @description : This method is used to update or insert a record in database, according to already record availability
     * @param dailyLogRecord
     * @return : boolean
     */
    public static boolean insertOrUpdateRecord(DailyLogRecords dailyLogRecord)
    {
        // Select All From The Table
        String query = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = "
                + dailyLogRecord.daysSince2000 ;

        // The existence check is a separate SELECT on the same day number, and its row count
        // decides update versus insert. The day number is an int, so concatenating it into the SQL
        // yields only digits.
        SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase() ;
        Cursor cursor = readableDatabase.rawQuery(query, null) ;

        SQLiteDatabase database = mDbHelper.getWritableDatabase() ;
        ContentValues values = new ContentValues() ;

        // KEY_ID is left out here so an update never changes the key; it is added only for an
        // insert.
        values.put(GAIT_TIME, dailyLogRecord.gaitModeTime) ;
        values.put(PACE, dailyLogRecord.pace) ;
        values.put(STEP_COUNT, dailyLogRecord.stepCount) ;
        values.put(WALK_TIME, dailyLogRecord.walkingTime) ;
        values.put(DISTANCE, dailyLogRecord.distance) ;
        values.put(SWING_TO_STANCE_RATION, dailyLogRecord.swingToStanceRatio) ;

        // insert returns -1 on failure, while update returns the number of rows changed, so an
        // update that matches zero rows still yields true.
        long status = -1;

        if (cursor.getCount() > 0)
        {
            // If record is already present then updating it
            status =  database.update(TABLE_NAME, values, KEY_ID
                    + "=" + dailyLogRecord.daysSince2000, null) ;
        }
        else
        {
            // If Record not present, then inserting fresh record
            values.put(KEY_ID, dailyLogRecord.daysSince2000) ;

            status =  database.insert(TABLE_NAME, null, values) ;
        }
        cursor.close() ;

        closeDB() ;
        return status >= 0 ;
    }

    /**
     *
     * @description: This is used to combine all types of records together
     * @return: DailyLogRecord
     */
    public static DailyLogRecords getDailyLogRecords(BleEpgDailyLogData recordsGaitMode,
                                                     BleEpgDailyLogData recordsLevelMode,
                                                     BleEpgDailyLogData recordsTrainingMode,
                                                     BleEpgDailyLogData epgCMode)
    {

        // Starts from null so the first non-null reading seeds the record, and an all-null call
        // returns null. Example: gait with 1200 steps and training with 900 give 1200, with date
        // and day number taken from the gait reading.
        DailyLogRecords dailyLogRecords1 = null ;

        if (recordsGaitMode != null)
        {
            dailyLogRecords1 = DailyLogRecords.combineLogRecord(dailyLogRecords1, recordsGaitMode) ;
        }

        if (recordsLevelMode != null)
        {
            dailyLogRecords1 = DailyLogRecords.combineLogRecord(dailyLogRecords1, recordsLevelMode) ;
        }

        if (recordsTrainingMode != null)
        {
            dailyLogRecords1 = DailyLogRecords.combineLogRecord(dailyLogRecords1, recordsTrainingMode) ;
        }

        if (epgCMode != null)
        {
            dailyLogRecords1 = DailyLogRecords.combineLogRecord(dailyLogRecords1, epgCMode) ;
        }


        return dailyLogRecords1 ;
    }

    /**
     * @description: This method combines two log records for the proper storage\
     * @param dailyLogRecord1
     * @param dailyLogRecords2
     * @return : DailyLogRecord
     */
    public static DailyLogRecords combineLogRecord(DailyLogRecords dailyLogRecord1, BleEpgDailyLogData dailyLogRecords2)
    {
        // This new object is discarded when dailyLogRecords2 is null; then the first argument,
        // possibly null, is returned unchanged.
        DailyLogRecords dailyLogResultRecord = new DailyLogRecords() ;

        /* If the second record is nil then returning the first record as it as */
        if (dailyLogRecords2 == null)
        {
            return dailyLogRecord1 ;
        }
        else if (dailyLogRecord1 == null)
        {
            // Seeding from a reading: distance starts at 0.0, and the reading's logDate is passed
            // through AppUtil.startOfDay, with the day number computed from that result rather
            // than read from the reading.
            dailyLogResultRecord.stepCount = dailyLogRecords2.stepCount ;
            dailyLogResultRecord.gaitModeTime = dailyLogRecords2.gaitModeTime ;
            dailyLogResultRecord.walkingTime = dailyLogRecords2.walkingTime ;
            dailyLogResultRecord.pace = dailyLogRecords2.pace ;
            dailyLogResultRecord.distance = 0.0 ;
            dailyLogResultRecord.date = dailyLogRecords2.logDate.getTime() ;
            dailyLogResultRecord.date = AppUtil.startOfDay(dailyLogResultRecord.date) ;
            dailyLogResultRecord.daysSince2000 =  AppUtil.getDaysSince2000(dailyLogResultRecord.date) ;
            dailyLogResultRecord.swingToStanceRatio = dailyLogRecords2.swingToStanceRatio ;
        }
        else
        {
            // Merging keeps the larger value of each counter field, and on a tie the first
            // record's value is kept; e.g. steps 500 and 800 give 800, pace 40 and 40 keeps the
            // first record's 40.
            if (dailyLogRecords2.stepCount > dailyLogRecord1.stepCount)
            {
                dailyLogResultRecord.stepCount = dailyLogRecords2.stepCount ;
            }
            else
            {
                dailyLogResultRecord.stepCount = dailyLogRecord1.stepCount ;
            }

            if (dailyLogRecords2.gaitModeTime > dailyLogRecord1.gaitModeTime)
            {
                dailyLogResultRecord.gaitModeTime = dailyLogRecords2.gaitModeTime ;
            }
            else
            {
                dailyLogResultRecord.gaitModeTime = dailyLogRecord1.gaitModeTime ;
            }

            if (dailyLogRecords2.walkingTime > dailyLogRecord1.walkingTime)
            {
                dailyLogResultRecord.walkingTime = dailyLogRecords2.walkingTime ;
            }
            else
            {
                dailyLogResultRecord.walkingTime = dailyLogRecord1.walkingTime ;
            }

            if (dailyLogRecords2.pace > dailyLogRecord1.pace)
            {
                dailyLogResultRecord.pace = dailyLogRecords2.pace ;
            }
            else
            {
                dailyLogResultRecord.pace = dailyLogRecord1.pace ;
            }

            if (dailyLogRecords2.swingToStanceRatio > dailyLogRecord1.swingToStanceRatio)
            {
                dailyLogResultRecord.swingToStanceRatio = dailyLogRecords2.swingToStanceRatio ;
            }
            else
            {
                dailyLogResultRecord.swingToStanceRatio = dailyLogRecord1.swingToStanceRatio ;
            }

            // Distance, date and day number always come from the first record, so the first
            // reading passed in decides the row's key.
            dailyLogResultRecord.distance = dailyLogRecord1.distance ;
            dailyLogResultRecord.date = dailyLogRecord1.date ;
            dailyLogResultRecord.daysSince2000 = dailyLogRecord1.daysSince2000 ;
        }

        return dailyLogResultRecord ;
    }


    /**
     * Obtains the helper's database handle and closes it if open; every static database method in
     * this class calls it at its end.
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
