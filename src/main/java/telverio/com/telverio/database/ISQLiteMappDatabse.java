package telverio.com.telverio.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table class managed through DatabaseHelper: it registers itself with init, creates its table
 * in onCreate and binds the shared helper in setupDB.
 */
public interface ISQLiteMappDatabse {

    void onCreate(SQLiteDatabase database, DatabaseHelper databaseHelperObj);

    void onUpgrade(SQLiteDatabase database, DatabaseHelper databaseHelperObj, int oldVersion, int newVersion);

    void init();

    void setupDB();
}
