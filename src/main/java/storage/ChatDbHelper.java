/*
 * Creates and versions the chat message database file, which holds a single chat table.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "citytaximessages.db";
    private static final int DATABASE_VERSION = 1;

    public ChatDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is assigned by SQLite. The other columns are text with no constraints, so duplicates
        // and nulls are accepted.
        String SQL_CREATE_CHAT_TABLE = "create table chat("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "date text,"
                + "service_id text,"
                + "message text,"
                + "sender text"
                + ");";

        db.execSQL(SQL_CREATE_CHAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and every stored message with it, before recreating
        // it.
        db.execSQL("DROP TABLE IF EXISTS chat");
        onCreate(db);
    }
}
