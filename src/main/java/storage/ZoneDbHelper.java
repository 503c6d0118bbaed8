/*
 * Creates zones.db with a zone table and a coordinates table whose rows point to a zone through
 * zone_id.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZoneDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "zones.db";
    private static final int DATABASE_VERSION = 1;

    public ZoneDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL_CREATE_ZONE_TABLE = "create table zone("
                + "zone_id text PRIMARY KEY,"
                + "domain text,"
                + "name text"
                + ");";
        db.execSQL(SQL_CREATE_ZONE_TABLE);
        // Each point gets its own autoincrement id, so one zone can own many points. lat and lng
        // are kept as text.
        String SQL_CREATE_COORDINATE_TABLE = "create table coordinates("
                + "id integer primary key autoincrement,"
                + "zone_id text,"
                + "lat text,"
                + "lng text, FOREIGN KEY (zone_id) REFERENCES zone (zone_id)"
                + ");";
        db.execSQL(SQL_CREATE_COORDINATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // coordinates is dropped before zone, the table it references, and then both are recreated
        // empty.
        db.execSQL("DROP TABLE IF EXISTS coordinates");
        db.execSQL("DROP TABLE IF EXISTS zone");
        onCreate(db);
    }
}
