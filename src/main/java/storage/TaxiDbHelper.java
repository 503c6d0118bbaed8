/*
 * Creates citytaxi.db with a log table of service events and a mensaje table of pending messages.
 * TaxiLogDao and MessageDao each build their own helper over this same file.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaxiDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "citytaxi.db";
    private static final int DATABASE_VERSION = 1;

    public TaxiDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text or DATETIME, and id is a caller-supplied text key, so coordinates
        // and dates are stored exactly as given.
        String SQL_CREATE_LOG_TABLE = "create table log("
                + "id text primary key ,"
                + "direccion text,"
                + "latitud_servicio text,"
                + "longitud_servicio text,"
                + "latitud_taxista text,"
                + "longitud_taxista text,"
                + "pista text,"
                + "fecha DATETIME,"
                + "accion_taxista text,"
                + "cancelacion text,"
                + "respuesta_servidor text,"
                + "tipo_servicio text"
                + ");";

        db.execSQL(SQL_CREATE_LOG_TABLE);

        String SQL_CREATE_MESSAGE_TABLE = "create table mensaje("
                + "id text primary key ,"
                + "mensaje text,"
                + "fecha DATETIME"
                + ");";

        db.execSQL(SQL_CREATE_MESSAGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, losing all logs and messages, then recreates them.
        db.execSQL("DROP TABLE IF EXISTS log");
        db.execSQL("DROP TABLE IF EXISTS mensaje");
        onCreate(db);
    }
}
