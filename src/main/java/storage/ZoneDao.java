/*
 * Stores zones and their boundary points in zones.db and rebuilds them as Zone objects. Zones and
 * coordinates are written separately and linked only by zone_id, and getZones runs one coordinate
 * query per zone row. open must be called before the insert, delete and query methods. deleteAll
 * clears both tables.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Coordinates;
import app.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class ZoneDao {
    private SQLiteDatabase database;
    private ZoneDbHelper dbHelper;
    private String[] zoneColumns = { "zone_id", "domain", "name" };
    private String[] coordinateColumns = { "id", "zone_id", "lat", "lng" };

    public ZoneDao(Context context) {
        dbHelper = new ZoneDbHelper(context);
    }

    public void insertCoordinate(String zoneID, String lat, String lng) {
        ContentValues values = new ContentValues();
        values.put("zone_id", zoneID);
        values.put("lat", lat);
        values.put("lng", lng);
        // The row id is assigned by SQLite, so the same point can be stored more than once.
        database.insert("coordinates", null, values);
    }

    public void close() {
        dbHelper.close();
    }

    public void insertZone(String zoneID, String domain, String name) {
        ContentValues values = new ContentValues();
        values.put("zone_id", zoneID);
        values.put("domain", domain);
        values.put("name", name);
        // zone_id is the primary key, so inserting an existing id makes insert return -1 and
        // leaves the stored zone unchanged.
        database.insert("zone", null, values);
    }

    public void deleteAll() {
        // Points are removed before zones, so no coordinate row is left pointing at a missing
        // zone; this matters if foreign key checks are enabled.
        database.delete("coordinates", null, null);
        database.delete("zone", null, null);
    }

    public List<Zone> getZones() {
        List<Zone> zones = new ArrayList<>();
        Cursor zoneCursor = database.query("zone", zoneColumns, null, null, null, null, null);
        if (zoneCursor.moveToFirst()) {
            while (!zoneCursor.isAfterLast()) {
                Zone zone = new Zone(zoneCursor.getString(0), zoneCursor.getString(1),
                        zoneCursor.getString(2));

                // The value from getZone() is used as the zone_id key for this zone's points. A
                // zone with no points gets an empty list.
                ArrayList<Coordinates> coordinates = getCoordinates(zone.getZone());

                zone.setCoordinates(coordinates);
                zones.add(zone);
                zoneCursor.moveToNext();
            }
        }
        zoneCursor.close();
        return zones;
    }

    public ArrayList<Coordinates> getCoordinates(String zoneID) {
        ArrayList<Coordinates> coordinates = new ArrayList<>();
        Cursor coordinateCursor = database.query("coordinates", coordinateColumns,
                "zone_id = ?", new String[]{String.valueOf(zoneID)}, null, null, null);
        if (coordinateCursor.moveToFirst()) {
            while (!coordinateCursor.isAfterLast()) {
                // Only lat and lng, at indexes 2 and 3, are used; id and zone_id are selected but
                // not copied.
                Coordinates coordinate = new Coordinates(coordinateCursor.getString(2),
                        coordinateCursor.getString(3));
                coordinates.add(coordinate);
                coordinateCursor.moveToNext();
            }
        }
        coordinateCursor.close();
        return coordinates;
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }
}
