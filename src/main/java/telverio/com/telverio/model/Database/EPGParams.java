/*
 * Stores per-position EPG parameters in the epg_params SQLite table, with one row keyed by the
 * EpgPositionType ordinal. DatabaseHelper registers and calls back the singleton from getInstance.
 * init adds it, onCreate builds the table, and onCreate, onUpgrade or setupDB store the helper in
 * the static mDbHelper that the static record methods use. Those methods must run only after one
 * of these calls has set mDbHelper. Each one reads or writes through the helper and then closes
 * the database, so the next call opens it again.
 */
package telverio.com.telverio.model.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import telverio.com.telverio.database.DatabaseHelper;
import telverio.com.telverio.database.ISQLiteMappDatabse;

import java.util.ArrayList;

/**
 * Maps epg_params, one row of stored parameters per EPG position (EpgPositionType ordinal): the
 * vibration feedback settings and the node position and application version of the EPG last seen
 * there.
 */
public class EPGParams implements ISQLiteMappDatabse {

    /**
     * This is only the table-mapping object handed to DatabaseHelper; row records are separate
     * instances made with new.
     */
    private static EPGParams instance ;

    public int epgPosition ;
    public boolean gaitVibrationFeedback ;
    public boolean trainingVibrationFeedback ;
    public int nodePosition ;
    public String applicationVersion ;

    private static final String TABLE_NAME = "epg_params" ;
    private static final String KEY_ID = "epg_position" ;
    private static final String GAIT_VIBRATION = "gait_vibration" ;
    private static final String TRAINING_VIBRATION = "training_vibration" ;
    private static final String NODE_POSITION = "node_position" ;
    private static final String APP_VERSION = "app_version" ;

    /**
     * Every static method shares this. It stays null until onCreate, onUpgrade or setupDB runs,
     * and fetchAllRecords, insertOrUpdateRecord and closeDB dereference it directly.
     */
    private static DatabaseHelper mDbHelper ;

    /**
     * The two feedback flags are kept as INTEGER 1 or 0, since SQLite has no boolean column type.
     * epg_position is the primary key, so each position has at most one row.
     */
    private static final String  CREATE_TABLE_STR = "CREATE TABLE "
            + TABLE_NAME
            + " ("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + GAIT_VIBRATION + " INTEGER,"
            + TRAINING_VIBRATION + " INTEGER,"
            + NODE_POSITION + " INTEGER,"
            + APP_VERSION + " TEXT)" ;

    public static EPGParams getInstance()
    {
        if (instance == null)
        {
            instance = new EPGParams() ;
        }

        return instance ;
    }

    @Override
    public void onCreate(SQLiteDatabase database, DatabaseHelper databaseHelperObj) {
        mDbHelper = databaseHelperObj ;
        database.execSQL(CREATE_TABLE_STR);
        Log.d("Database", "EPG Params onCreate called");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, DatabaseHelper databaseHelperObj, int oldVersion, int newVersion) {
        // Only rebinds the helper; the table schema is left unchanged whatever the old and new
        // versions are.
        mDbHelper = databaseHelperObj;
        Log.d("Database", "EPG Params onUpgrade called");
    }

    @Override
    public void init() {
        DatabaseHelper.addTable(this);
    }

    @Override
    public void setupDB() {

        mDbHelper = DatabaseHelper.getInstance() ;

    }

    /**
     * Defaults for a position with no stored record: vibration feedback off, no EPG seen yet.
     */
    public static EPGParams getDefaultRecord(int epgPosition)
    {
        EPGParams record = new EPGParams() ;

        record.epgPosition = epgPosition ;
        record.applicationVersion = "" ;

        return record ;
    }

    /**
     * @description : This is used for fetching all records from DB
     * @return : ArrayList<EPGParams>
     */
    public static ArrayList<EPGParams> fetchAllRecords()
    {
        ArrayList<EPGParams> recordsList = new ArrayList<EPGParams>() ;

        SQLiteDatabase database = mDbHelper.getReadableDatabase() ;
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null) ;

        // An empty table makes moveToFirst return false, so the result is an empty list rather
        // than null.
        if (cursor.moveToFirst())
        {
            do
            {
                EPGParams recordObj = new EPGParams() ;

                // Columns are found by name, so their order in the table does not matter. A stored
                // 1 or 0 turns back into true or false by comparing it with 0.
                recordObj.epgPosition = cursor.getInt(cursor.getColumnIndex(KEY_ID)) ;
                recordObj.gaitVibrationFeedback = cursor.getInt(cursor.getColumnIndex(GAIT_VIBRATION)) != 0 ;
                recordObj.trainingVibrationFeedback = cursor.getInt(cursor.getColumnIndex(TRAINING_VIBRATION)) != 0 ;
                recordObj.nodePosition = cursor.getInt(cursor.getColumnIndex(NODE_POSITION)) ;
                recordObj.applicationVersion = cursor.getString(cursor.getColumnIndex(APP_VERSION)) ;

                recordsList.add(recordObj) ;
            }
            while (cursor.moveToNext());
        }
        cursor.close() ;

        closeDB() ;

        return recordsList ;
    }

    /**
     * Saves the record under the given position, updating the row if there is one. The record's
     * own epgPosition is not used. A null record writes nothing and returns false.
     */
    public static boolean insertOrUpdateRecord(EPGParams params, int epgPosition)
    {
        if (params == null)
        {
            return false ;
        }

        // The position goes in as a bound argument, both for the existence check and for the
        // update's where clause.
        String[] keyArgs = new String[] { String.valueOf(epgPosition) } ;

        SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase() ;
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = ?", keyArgs) ;
        // The existence check decides between update and insert, so a second save for the same
        // position changes the row instead of failing on the primary key.
        boolean exists = cursor.getCount() > 0 ;
        cursor.close() ;

        SQLiteDatabase database = mDbHelper.getWritableDatabase() ;
        ContentValues values = new ContentValues() ;

        values.put(GAIT_VIBRATION, params.gaitVibrationFeedback ? 1 : 0) ;
        values.put(TRAINING_VIBRATION, params.trainingVibrationFeedback ? 1 : 0) ;
        values.put(NODE_POSITION, params.nodePosition) ;
        values.put(APP_VERSION, params.applicationVersion) ;

        long status ;

        if (exists)
        {
            status = database.update(TABLE_NAME, values, KEY_ID + " = ?", keyArgs) ;
        }
        else
        {
            // The key is put only for inserts, because an update finds its row through keyArgs.
            values.put(KEY_ID, epgPosition) ;
            status = database.insert(TABLE_NAME, null, values) ;
        }

        closeDB() ;
        // insert returns -1 on failure and update returns the number of changed rows, so the
        // result is false only when the insert fails.
        return status >= 0 ;
    }

    public static void closeDB()
    {
        // Closes the connection the helper holds, so every fetch or save leaves the database
        // closed.
        SQLiteDatabase database = mDbHelper.getReadableDatabase() ;

        if (database != null && database.isOpen())
        {
            database.close() ;
        }
    }
}
