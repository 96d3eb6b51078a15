/*
 * Stores one row of step data per date in the every_day table of a single shared SQLite database,
 * and lets other modules add their own tables to the same database through addTable.
 * createInstance must run once before the static handle getters are used. Any addTable calls must
 * come before the first open, because SQLiteOpenHelper runs onCreate only when the database file
 * is first made. Writers insert or update a row per date. Readers query a time window and then
 * line the rows up with a caller-supplied list of date strings, filling gaps with zero; each query
 * method closes the shared connection when it finishes.
 */
package telverio.com.telverio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import telverio.com.telverio.model.StepCount;

import java.util.ArrayList;

/**
 * Process-wide helper over the "Telverio" SQLite file. Tables added through addTable get its
 * onCreate and onUpgrade callbacks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The single shared helper; it stays null until createInstance runs, so getInstance and the
     * static handle getters depend on that call having happened.
     */
    private static DatabaseHelper mInstance;

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Telverio";

    private static final String TABLE_EVERY_DAY = "every_day";

    // Common column names
    private static final String KEY_ID = "_id";
    private static final String KEY_DATE = "date";
    /**
     * The numeric time column is what the range queries in getEveryDay and getYearlyStepCount
     * filter on, while date is the text key matched against callers' date strings.
     */
    private static final String KEY_TIME = "time";
    private static final String KEY_STEP_COUNT= "step_count";

    // Table Create Statements
    private static final String CREATE_TABLE_EVERY_DAY =
            "CREATE TABLE " + TABLE_EVERY_DAY + "("
           + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATE + " TEXT,"
                    + KEY_TIME + " Long,"+ KEY_STEP_COUNT + " Long "+ ")";

    /**
     * Modules registered by addTable; onCreate and onUpgrade walk this list in insertion order.
     */
    private static ArrayList<ISQLiteMappDatabse> dbArray = new ArrayList<>();

    private DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first call builds the helper from the given context; later calls reuse it and ignore
     * their argument.
     */
    public static DatabaseHelper createInstance(Context context) {
        if(mInstance == null) {
            mInstance = new DatabaseHelper(context);

        }
        // Opening the database right away forces onCreate or onUpgrade to run now, with whatever
        // tables have been registered up to this point.
        mInstance.getWritableDatabase();
        return mInstance;
    }

    public static DatabaseHelper getInstance() {
       return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // every_day is created before any registered table's onCreate is called.
        sqLiteDatabase.execSQL(CREATE_TABLE_EVERY_DAY);
        for(int i = 0; i < dbArray.size(); i++) {
            dbArray.get(i).onCreate(sqLiteDatabase, this);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The old and new version numbers are passed through unchanged to each registered table.
        for(int index = 0; index< dbArray.size(); index++) {
            dbArray.get(index).onUpgrade(sqLiteDatabase, this, i, i1);
        }
    }

    /**
     * Registrations accumulate, so adding the same object twice makes its callbacks run twice.
     */
    public static void addTable(ISQLiteMappDatabse db) {
        if(dbArray == null) {
            dbArray = new ArrayList<>();
        }
        dbArray.add(db);
    }

    /**
     * Requires createInstance to have run first, since mInstance is null until then.
     */
    public static SQLiteDatabase getReadDatabaseHandle() {
        return mInstance.getReadableDatabase();
    }

    public static SQLiteDatabase getWriteDatabaseHandle() {
        return mInstance.getWritableDatabase();
    }

    //every day step
    public void insertEveryDay(StepCount stepCount) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE, stepCount.getDate());
        values.put(KEY_STEP_COUNT, stepCount.getStepCount());
        values.put(KEY_TIME, stepCount.getTime());

        // A new row is added on every call, even when a row for that date already exists;
        // checkCurrentDayStepCount gives the id that updateEveryDay needs to change an existing
        // row instead.
        db.insert(TABLE_EVERY_DAY, null, values);

    }

    //update every day step
    public void updateEveryDay(StepCount stepCount, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE, stepCount.getDate());
        values.put(KEY_STEP_COUNT, stepCount.getStepCount());
        values.put(KEY_TIME, stepCount.getTime());

        // Rewrites all three columns of the row whose _id equals id; an id with no matching row
        // changes nothing.
        db.update(TABLE_EVERY_DAY, values, KEY_ID + "=" + "'" + id + "'", null);

    }

    //Get every day step
    public ArrayList<StepCount> getEveryDay(long startTime, long endTime, ArrayList<String> dateArray) {

        ArrayList<StepCount> tempArray = new ArrayList<>();

        // Both bounds are exclusive, so a row whose time equals startTime or endTime is left out.
        String selectQuery = "SELECT  * FROM " + TABLE_EVERY_DAY + " WHERE " + KEY_TIME
                + " > " + startTime + " AND " + KEY_TIME + " < " + endTime;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                StepCount stepCount = new StepCount();
                stepCount.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                stepCount.setStepCount(cursor.getInt(cursor.getColumnIndex(KEY_STEP_COUNT)));
                tempArray.add(stepCount);

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Closes the shared connection; the next getReadableDatabase or getWritableDatabase call
        // reopens it.
        closeDB();

        ArrayList<StepCount> stepCounts = new ArrayList<>();

        // Builds one entry per dateArray element, in that order, matching dates
        // case-insensitively. With dateArray [D1, D2] and rows D1=500 then D1=700, the inner loop
        // keeps the last match, giving [D1:700, D2:0].
        for (int i = 0; i < dateArray.size(); i++) {
            boolean isDateExits = false;
            StepCount countObj = new StepCount();
            for (int k = 0; k < tempArray.size(); k++) {
                if (dateArray.get(i).equalsIgnoreCase(tempArray.get(k).getDate())){
                    isDateExits = true;
                    countObj.setDate(dateArray.get(i));
                    countObj.setStepCount(tempArray.get(k).getStepCount());
                }
            }

            // Dates with no row in the window still get an entry with zero steps, so the result
            // always has exactly dateArray's size.
            if(!isDateExits) {
                countObj.setDate(dateArray.get(i));
                countObj.setStepCount(0);
            }
            stepCounts.add(countObj);
        }

        return stepCounts;
    }

    // query for yearly step count
    public ArrayList<StepCount> getYearlyStepCount(long startTime, long endTime, ArrayList<String> dateArray) {

        ArrayList<StepCount> tempArray = new ArrayList<>();

        // Uses the same exclusive time window as getEveryDay; only the aggregation below differs.
        String selectQuery = "SELECT  * FROM " + TABLE_EVERY_DAY + " WHERE " + KEY_TIME
                + " > " + startTime + " AND " + KEY_TIME + " < " + endTime;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                StepCount stepCount = new StepCount();
                stepCount.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                stepCount.setStepCount(cursor.getInt(cursor.getColumnIndex(KEY_STEP_COUNT)));
                tempArray.add(stepCount);

            } while (cursor.moveToNext());
        }
        cursor.close();

        closeDB();

        ArrayList<StepCount> stepCounts = new ArrayList<>();

        for (int i = 0; i < dateArray.size(); i++) {

            StepCount countObj = new StepCount();
            float stepCount = 0;
            for (int k = 0; k < tempArray.size(); k++) {
                // Matches by substring, so every stored date that contains the entry is summed
                // into it: with entry M and rows M-1=100 and M-2=250, the entry gets 350.
                if (tempArray.get(k).getDate().contains(dateArray.get(i))){
                    stepCount = stepCount + tempArray.get(k).getStepCount();
                }
            }
            countObj.setDate(dateArray.get(i));
            countObj.setStepCount(stepCount);
            stepCounts.add(countObj);
        }

        return stepCounts;
    }


    // get the row id for the given date, -1 if there is none
    public int checkCurrentDayStepCount(String date) {
        // Stays -1 when no row has this date; if several rows do, the _id of the last one returned
        // wins.
        int stepCount = -1;

        String selectQuery = "SELECT  * FROM " + TABLE_EVERY_DAY + " WHERE " + KEY_DATE
                +" = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                stepCount = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            } while (cursor.moveToNext());
        }
        cursor.close();


        closeDB();

        return stepCount;
    }


    // get the step count for the given date
    public int getStepCountOfCurrentDay(String date) {
        // Stays 0 when the date has no row, so a missing day reads the same as a day with zero
        // steps; if several rows match, the last one wins.
        int stepCount = 0;

        String selectQuery = "SELECT  * FROM " + TABLE_EVERY_DAY + " WHERE " + KEY_DATE
                +" = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                stepCount = cursor.getInt(cursor.getColumnIndex(KEY_STEP_COUNT));
            } while (cursor.moveToNext());
        }
        cursor.close();

        closeDB();

        return stepCount;

    }

    public void closeDB() {
        // While a connection is open, getReadableDatabase returns the helper's cached one, so this
        // closes the same connection the query methods used.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
