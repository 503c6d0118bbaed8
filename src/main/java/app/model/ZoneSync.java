/*
 * Downloads zone definitions on a background thread as soon as it is constructed. It refreshes the
 * local zone tables only when the server's updated_at differs from the stored zones_date. In that
 * case parseZones clears the tables, turns each zone's first coordinate ring into a Zone with its
 * polygon, saves it, then records the new date. It returns one of two fixed status strings.
 */
package app.model;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneSync {

    private Context context;
    private String url;

    private AppHelper appHelper;

    public ZoneSync(Context context, String url) {
        appHelper = new AppHelper();
        this.context = context;
        this.url = url;
        // Each construction starts a new fetch. The task's result is never used, because
        // onPostExecute only calls the superclass.
        new ZoneFetchTask().execute();
    }

    private class ZoneFetchTask extends AsyncTask<Void, Void, String> {

        /**
         * Fetches the zones JSON from url. A failed fetch or a JSONException is swallowed, and the
         * task's result is then the empty string.
         */
        protected String doInBackground(Void... voids) {
            String response = "";
            try {
                response = parseZones(AppHelper.readAll(new java.net.URL(url).openStream()));
            } catch (JSONException | java.io.IOException e) {
            }
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }
    }

    public String parseZones(String body) throws JSONException {
        String build =  "";
        JSONObject json = new JSONObject(body);
        // A missing updated_at throws here, before any table is cleared.
        String dateJSON = json.getString("updated_at");
        String dateDB = "";
        try {
            // If the read throws, dateDB stays empty, which differs from any non-empty server date
            // and so forces a reload.
            dateDB = appHelper.getPreference(context, "zones_date");
        }catch (Exception e){}
        if (!dateDB.equals(dateJSON)) {
            // Tables are cleared before any zone is parsed, and the new date is stored once every
            // zone is saved. If a zone throws, the date still differs, so the next call reloads.
            appHelper.clearTables(context);
            JSONArray zones = json.getJSONArray("zones");
            int countZones = zones.length();
            for (int i = 0; i < countZones; i++) {
                JSONObject zone = zones.getJSONObject(i);
                String id = zone.getString("_id");
                String domain_id = zone.getString("domain_id");
                String name = zone.getString("name");
                Zone newZone = new Zone(id, domain_id, name);
                JSONObject zone_data = zone.getJSONObject("zone_data");
                // Only the first ring of the coordinates array is read; any further rings are
                // ignored.
                JSONArray zoneCoordinates = zone_data.getJSONArray("coordinates").getJSONArray(0);
                ArrayList coordinates = new ArrayList();
                int countCoordinates = zoneCoordinates.length();
                for (int j = 0; j < countCoordinates; j++) {
                    // Each entry is [longitude, latitude]
                    JSONArray coordinate = zoneCoordinates.getJSONArray(j);
                    String latitude = coordinate.getString(1);
                    String longitude = coordinate.getString(0);
                    Coordinates point = new Coordinates(latitude, longitude);
                    coordinates.add(point);
                }
                // setCoordinates builds the polygon before the zone is handed to saveZone.
                newZone.setCoordinates(coordinates);
                appHelper.saveZone(context, newZone);
            }
            appHelper.persistValue(context, "zones_date", dateJSON);
            // This string marks a reload; the one below marks matching dates.
            build = "Son diferentes guardamos";
        } else {
            build = "Son iguales no guardamos";
        }
        return build;
    }
}
