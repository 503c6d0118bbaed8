/*
 * Reads and writes pending records in the mensaje table of citytaxi.db, which it shares with
 * TaxiLogDao through TaxiDbHelper. open must be called first to set database. readMessage maps id,
 * mensaje and fecha by index into a PendingRecord.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.PendingRecord;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    private SQLiteDatabase database;
    private TaxiDbHelper dbHelper;
    private String[] columns = {"id","mensaje", "fecha"};

    public MessageDao(Context context) {
        dbHelper = new TaxiDbHelper(context);
    }

    private PendingRecord readMessage(Cursor cursor) {
        PendingRecord message = new PendingRecord();
        message.setId(cursor.getString(0));
        message.setMessage(cursor.getString(1));
        message.setDate(cursor.getString(2));
        return message;
    }

    public void close() {
        dbHelper.close();
    }

    public PendingRecord insertMessage(String id, String message, String date) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("mensaje", message);
        values.put("fecha", date);
        // id is the caller's text primary key. On a duplicate, insert returns -1 rather than
        // throwing, so the read below returns the row already stored under that id.
        database.insert("mensaje", null, values);

        Cursor cursor = database.query("mensaje",
                columns, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // Reading back by id returns the row as stored, rather than the arguments.
        cursor.moveToFirst();
        PendingRecord record = readMessage(cursor);
        cursor.close();

        return record;
    }

    public PendingRecord findByMessageAndDate(String message, String date) {
        Cursor cursor = database.query("mensaje",
                columns, "mensaje = ? and fecha = ?",
                new String[]{String.valueOf(message), String.valueOf(date)}, null, null, null);

        // Returns the first matching row, or null when no row has both values.
        if (cursor.moveToFirst()) {
            PendingRecord record = readMessage(cursor);
            cursor.close();
            return record;
        } else {
            cursor.close();
            return null;
        }
    }

    public List<PendingRecord> getMessages() {
        List<PendingRecord> messages = new ArrayList<>();
        Cursor cursor = database.query("mensaje",
                columns, null, null, null, null, "fecha DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PendingRecord message = readMessage(cursor);
            messages.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return messages;
    }


    public void open() {
        database = dbHelper.getWritableDatabase();
    }
}
