/*
 * Runs a meter loop as an Android service that ticks once a second. Each start command restores a
 * saved distance and value, then builds a TripMeter from them unless tracking is already running.
 * Each tick feeds the meter the latitude, longitude and speed read from preferences. It then
 * broadcasts cost, time, accumulated value and distance under the "TAXIMETER" action. The static
 * running flag decides whether ticks reschedule; onDestroy also removes any pending tick.
 */
package servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.model.TripMeter;
import app.model.AppHelper;

public class NewTaximeterService extends Service {

    private AppHelper preferences;
    private Context context;
    private Handler handler = new Handler();
    public static boolean running;
    public static TripMeter calculator;
    private Runnable tickTask;

    /* =========================
       GPS + cálculo principal
       ========================= */
    private void sendUpdate() {
        // Passes false here, while the first point added in startTracking passes true.
        calculator.addPoint(
                preferences.getPreference(context, "latitud"),
                preferences.getPreference(context, "longitud"),
                false,
                preferences.getPreference(context, "speed")
        );


        // The array goes out as-is under the "data" extra, so each position carries its meaning:
        // cost, time, accumulated, distance.
        String[] dat = new String[]{
                String.valueOf(calculator.getRoundedCost()),
                String.valueOf(calculator.getFormattedTime()),
                String.valueOf(calculator.getAccumulated()),
                String.valueOf(calculator.getDistance())
        };
        broadcast(dat);
    }

    /* =========================
       Inicio / fin
       ========================= */
    private void startTracking(double last_distance,double last_value) {
        context = getApplicationContext();
        calculator = new TripMeter(context,last_distance,last_value);
        preferences = new AppHelper();
        running = true;

        // Kept in a field so scheduleTick and removeCallbacks in onDestroy refer to the same
        // Runnable instance.
        tickTask = this::tick;

        calculator.addPoint(
                preferences.getPreference(context, "latitud"),
                preferences.getPreference(context, "longitud"),
                true,
                preferences.getPreference(context, "speed")
        );

        scheduleTick(1000);
    }

    private void tick() {
        sendUpdate();

        // Once stopTracking clears the flag, the pending tick still sends one update but posts no
        // further tick.
        if (running) {
            scheduleTick(1000);
        }
    }

    private void broadcast(String[] data) {
        try {
            Intent intent = new Intent();
            intent.setAction("TAXIMETER");
            intent.putExtra("data", data);
            sendBroadcast(intent);
        } catch (Exception ignored) {}
    }

    public static void stopTracking() {
        running = false;
    }

    private void scheduleTick(int ms) {
        handler.postDelayed(tickTask, ms);
    }

    /* =========================
       Service lifecycle
       ========================= */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tickTask);
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preferences = new AppHelper();
        context = this;
        double distance_before_crash = 0;
        double value_before_crash = 0;
        try{
            // If the first parse throws, both stay 0; if only the second throws, the distance is
            // kept and the value stays 0.
            distance_before_crash = Double.valueOf(preferences.getPreference(this,"distance_before_crash"));
            value_before_crash = Double.valueOf(preferences.getPreference(context,"value_before_crash"));
        }catch (Exception ignored){}
        // Restored once: the next trip starts from zero.
        preferences.persistValue(context, "distance_before_crash", "0");
        preferences.persistValue(context, "value_before_crash", "0");

        // A repeated start command while running starts no second meter or tick chain.
        if (!running) startTracking(distance_before_crash,value_before_crash);

        return super.onStartCommand(intent, flags, startId);
    }
}
