/*
 * Stores and reads chat messages in the chat table of ChatDbHelper's database. open must run
 * before insertMessage, deleteByService or getByService, since database stays null until then, and
 * close releases the helper's connection. Rows are grouped by service id, and each row read
 * becomes a ChatMessage through readMessage.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatDao {
    private SQLiteDatabase database;
    private ChatDbHelper dbHelper;
    /**
     * readMessage reads by index into this array, so this order, not the table's, decides which
     * column fills which setter. id at index 0 is selected but not read.
     */
    private String[] columns = {"id","service_id", "message", "date", "sender" };

    public ChatDao(Context context) {
        dbHelper = new ChatDbHelper(context);
    }

    /**
     * Reads by position in columns: service_id, message, date and sender fill setChatId, setText,
     * setDate and setSenderType, in that order.
     */
    private ChatMessage readMessage(Cursor cursor) {
        ChatMessage message = new ChatMessage();
        message.setChatId(cursor.getString(1));
        message.setText(cursor.getString(2));
        message.setDate(cursor.getString(3));
        message.setSenderType(cursor.getString(4));
        return message;
    }

    public void insertMessage(String serviceId, String message, String date, String sender) {
        ContentValues values = new ContentValues();
        values.put("service_id", serviceId);
        values.put("message", message);
        values.put("date", date);
        values.put("sender", sender);
        // id is left out, so SQLite assigns the next autoincrement value.
        database.insert("chat", null, values);
    }

    public void close() {
        dbHelper.close();
    }

    public boolean deleteByService(String serviceId) {
        // Returns true when at least one row was removed. String.valueOf turns a null id into the
        // text null.
        return database.delete("chat", "service_id = ?", new String[]{String.valueOf(serviceId)}) > 0;
    }

    public List<ChatMessage> getByService(String serviceId) {
        List<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = database.query("chat", columns, "service_id = ?",
                new String[]{String.valueOf(serviceId)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatMessage message = readMessage(cursor);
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
