/*
 * Keeps user settings (goal, height, weight, step length, units, first weekday, gender, last index
 * day) in static fields mirrored by the system_settings table. initSystemSettings loads the
 * table's rows into those fields, or, when the table is empty, fills the fields with defaults
 * through getDefaultRecord and saves them with UpdateRecord. Callers change the static fields and
 * call UpdateRecord to persist them; because the fields are static, every instance sees the same
 * values.
 */
package telverio.com.telverio.model.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import telverio.com.telverio.constants.StepCountLogic;
import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.database.ISQLiteMappDatabse;
import telverio.com.telverio.utill.AppUtil;

import java.util.Date;

public class SystemSettings implements ISQLiteMappDatabse {

    private static SystemSettings instance ;

    private static final String TABLE_NAME = "system_settings" ;

    public static int dailyGoal ;
    public static int firstDayOfWeek ;
    public static int gender ;
    public static int height ;
    /**
     * Not stored itself: only lastIndexDaysSince2000 is saved, in the last_index_date column, and
     * this date is rebuilt from it on load.
     */
    public static Date lastIndexDate ;
    public static int lastIndexDaysSince2000 ;
    public static int weight ;
    public static int stepLength ;
    /**
     * Held as an int although the column is declared REAL; it is read back with getInt.
     */
    public static int useMetric ;

    private static final String DAILY_GOAL = "daily_goal" ;
    private static final String FIRST_DAY_OF_WEEK = "first_day" ;
    private static final String GENDER = "gender" ;
    private static final String HEIGHT = "height" ;
    private static final String LAST_INDEX_DATE = "last_index_date" ;
    private static final String WEIGHT = "weight" ;
    private static final String STEP_LENGTH = "step_length" ;
    private static final String USE_METRIC = "use_metric" ;

    private static DatabaseHelper mDbHelper ;
    /**
     * No primary key; once a row exists, UpdateRecord updates every row instead of inserting
     * another.
     */
    private static final String  CREATE_TABLE_STR = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + DAILY_GOAL + " INTEGER, "
            + FIRST_DAY_OF_WEEK + " INTEGER, "
            + HEIGHT + " INTEGER, "
            + LAST_INDEX_DATE + " INTEGER, "
            + STEP_LENGTH + " INTEGER, "
            + USE_METRIC + " REAL, "
            + WEIGHT + " INTEGER, "
            + GENDER + " INTEGER)" ;

    public static SystemSettings getInstance()
    {
        if (instance == null)
        {
            instance = new SystemSettings() ;
        }

        return instance ;
    }

    @Override
    public void onCreate(SQLiteDatabase database, DatabaseHelper databaseHelperObj) {
        mDbHelper = databaseHelperObj ;
        database.execSQL(CREATE_TABLE_STR);
        Log.d("Database", "SystemSettings onCreate called");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, DatabaseHelper databaseHelperObj, int oldVersion, int newVersion) {
        mDbHelper = databaseHelperObj;
        Log.d("Database", "SystemSettings onUpgrade called");
    }

    @Override
    public void init() {
        DatabaseHelper.addTable(this);
    }

    @Override
    public void setupDB() {
        mDbHelper = DatabaseHelper.getInstance();
    }

    /**
     * @description: This method is used for initializing system setting
     */
    public static void initSystemSettings()
    {
        // Sets the helper itself, so this can run before setupDB.
        mDbHelper = DatabaseHelper.getInstance();

        SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase() ;

        String query = "SELECT  * FROM " + TABLE_NAME ;

        Cursor cursor = readableDatabase.rawQuery(query, null) ;

        if (cursor.getCount() > 0)
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    // Each row overwrites the same static fields, so with several rows the last
                    // one read wins.
                    lastIndexDaysSince2000 = cursor.getInt(cursor.getColumnIndex(LAST_INDEX_DATE)) ;

                    dailyGoal = cursor.getInt(cursor.getColumnIndex(DAILY_GOAL)) ;
                    firstDayOfWeek = cursor.getInt(cursor.getColumnIndex(FIRST_DAY_OF_WEEK)) ;
                    gender = cursor.getInt(cursor.getColumnIndex(GENDER)) ;
                    useMetric =  cursor.getInt(cursor.getColumnIndex(USE_METRIC)) ;

                    stepLength = cursor.getInt(cursor.getColumnIndex(STEP_LENGTH)) ;
                    height =  cursor.getInt(cursor.getColumnIndex(HEIGHT)) ;

                    weight =  cursor.getInt(cursor.getColumnIndex(WEIGHT)) ;

                    lastIndexDate =  AppUtil.getDateFromDaysSince2000(lastIndexDaysSince2000) ;

                    // closeDB runs after each row is read, before the cursor itself is closed.
                    closeDB() ;

                }
                while (cursor.moveToNext()) ;
            }
        }
        else
        {
            // The returned object is unused; the call matters only for the static defaults it
            // sets, which UpdateRecord then inserts.
            SystemSettings.getDefaultRecord() ;
            SystemSettings.UpdateRecord() ;
            closeDB() ;
        }
        cursor.close() ;
    }

    public static SystemSettings getDefaultRecord()
    {
        // Returns a new instance that carries no values of its own, since every setting is a
        // static field.
        SystemSettings record = new SystemSettings() ;

        height = StepCountLogic.defaultHeight ;
        weight = 0 ;

        // Step length is height times the calibration factor, truncated by the int cast; e.g. 170
        // × 0.41 = 69.7 gives 69.
        stepLength = (int) (height * StepCountLogic.heightStepCalibration) ;
        useMetric = 0 ;

        firstDayOfWeek = 0 ;
        dailyGoal = StepCountLogic.defaultGoalLimit ;

        lastIndexDate = AppUtil.getDate2000() ;
        // The stored day number is computed from the base date returned by AppUtil.getDate2000.
        lastIndexDaysSince2000 = AppUtil.getDaysSince2000(lastIndexDate) ;

        gender = 0 ;

        return record ;
    }

    public static boolean UpdateRecord()
    {
        String query = "SELECT  * FROM " + TABLE_NAME ;

        SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase() ;

        Cursor cursor = readableDatabase.rawQuery(query, null) ;

        SQLiteDatabase database = mDbHelper.getWritableDatabase() ;
        ContentValues values = new ContentValues() ;
        
        values.put(DAILY_GOAL, dailyGoal) ;
        values.put(FIRST_DAY_OF_WEEK, firstDayOfWeek) ;
        values.put(GENDER,gender) ;
        values.put(HEIGHT, height) ;
        values.put(WEIGHT, weight) ;
        values.put(LAST_INDEX_DATE, lastIndexDaysSince2000) ;
        values.put(STEP_LENGTH, stepLength) ;
        values.put(USE_METRIC, useMetric) ;

        long status = -1;

        if (cursor.getCount() > 0)
        {
            // A null where clause updates every row, so all rows take the current static values.
            status =  database.update(TABLE_NAME, values, null, null) ;
        }
        else
        {
            status =  database.insert(TABLE_NAME, null, values) ;
        }
        cursor.close() ;

        closeDB() ;
        return status >= 0 ;
    }


    /**
     * Closes the helper's database handle if open; both initSystemSettings and UpdateRecord call
     * it.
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
