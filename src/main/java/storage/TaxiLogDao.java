/*
 * Records taxi service events in the log table of citytaxi.db and reads them back as
 * ServiceRequest objects. open must run before insertLog or getLogs. insertLog writes one row and
 * then re-reads it by id. getLogs returns all rows with the newest fecha first. Both build their
 * results through readLog.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class TaxiLogDao {
    private SQLiteDatabase database;
    private TaxiDbHelper dbHelper;
    /**
     * readLog depends on this order, which differs from the table's column order.
     */
    private String[] columns = {"id","direccion", "latitud_taxista", "longitud_taxista", "latitud_servicio", "longitud_servicio", "fecha", "cancelacion","tipo_servicio","pista","accion_taxista","respuesta_servidor"};

    public TaxiLogDao(Context context) {
        dbHelper = new TaxiDbHelper(context);
    }

    /**
     * Maps columns by index. Taxi latitude and longitude fill setLatitude and setLongitude, and
     * service latitude and longitude fill setHint and setCity. tipo_servicio fills setValue, pista
     * fills setTime and accion_taxista fills setStatus.
     */
    private ServiceRequest readLog(Cursor cursor) {
        ServiceRequest log = new ServiceRequest();
        log.setId(cursor.getString(0));
        log.setAddress(cursor.getString(1));
        log.setLatitude(cursor.getString(2));
        log.setLongitude(cursor.getString(3));
        log.setHint(cursor.getString(4));
        log.setCity(cursor.getString(5));
        log.setDate(cursor.getString(6));
        log.setCancelStatus(cursor.getString(7));
        log.setValue(cursor.getString(8));
        log.setTime(cursor.getString(9));
        log.setStatus(cursor.getString(10));
        log.setResponse(cursor.getString(11));
        return log;
    }

    public void close() {
        dbHelper.close();
    }

    public ServiceRequest insertLog(String id, String address, String taxi_latitude, String taxi_longitude, String service_latitude, String service_longitude, String date, String cancel,String type,String hint,String action,String server_response) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("direccion", address);
        values.put("latitud_taxista", taxi_latitude);
        values.put("longitud_taxista", taxi_longitude);
        values.put("latitud_servicio", service_latitude);
        values.put("longitud_servicio", service_longitude);
        values.put("fecha", date);
        values.put("cancelacion", cancel);
        values.put("tipo_servicio",type);
        values.put("pista",hint);
        values.put("accion_taxista",action);
        values.put("respuesta_servidor",server_response);
        // A duplicate id makes insert return -1 without throwing, so the query below returns the
        // earlier row with that id.
        database.insert("log", null, values);

        Cursor cursor = database.query("log",
                columns, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        ServiceRequest log = readLog(cursor);
        cursor.close();

        return log;
    }

    public List<ServiceRequest> getLogs() {
        List<ServiceRequest> logs = new ArrayList<>();
        Cursor cursor = database.query("log",
                columns, null, null, null, null, "fecha DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ServiceRequest log = readLog(cursor);
            logs.add(log);
            cursor.moveToNext();
        }
        cursor.close();
        return logs;
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }
}
