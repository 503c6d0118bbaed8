/*
 * Records the route of an accepted trip. Every six seconds it reads the last position that Service
 * persisted as latitud and longitud, and appends it to an in-memory list when it is new and its
 * latitude is non-zero. Nothing leaves the service until onDestroy, which encodes the whole list
 * as a polyline string and hands it to ServicioAceptado.current. The Timer only posts to a
 * Handler, so the list is touched on the thread that created the service.
 */
package servicios;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;
import com.dormelor.citytaxit.ServicioAceptado;

import polyline.PolylineEncoder;

import app.model.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServicePolylinea extends android.app.Service {

    //Vars
    private boolean running = false;
    private Context context;

    //Libraries
    private Timer timer;
    private Handler handler;
    /**
     * Raw List of LatLng in sampling order; this list is the route that gets encoded.
     */
    private List puntos;
    private AppHelper prefs;


    //No needed
    public ServicePolylinea() {
    }

    /**
     * Must run before startTracking, since the timer tasks use handler, prefs and puntos.
     */
    private void initFields(){
        //Init vars
        prefs = new AppHelper();
        context = this;
        handler = new Handler();
        puntos = new ArrayList();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //On create service
    @Override
    public void onCreate() {
        super.onCreate();
        initFields();
        startTracking();
    }

    //Init
    private void startTracking() {
        //Init
        try {

            //Status
            running = true;
            startPolylineTimer();
        } catch (Exception e) {

        }
    }

    //Location timer
    private void startPolylineTimer() {

        timer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        //Validate if is running
                        if (running) {

                            //On have data
                            if (prefs.getPreference(context, "latitud") != null && !prefs.getPreference(context, "latitud").isEmpty()) {

                                try {

                                    //Get latlng
                                    LatLng latLng = new LatLng(Double.valueOf(prefs.getPreference(context, "latitud")), Double.valueOf(prefs.getPreference(context, "longitud")));

                                    // contains relies on LatLng equality, so an exact coordinate
                                    // already in the list, for example while standing still, is
                                    // stored only once, and a latitude of exactly 0 is skipped. A
                                    // non-numeric stored value makes Double.valueOf throw, and
                                    // that tick is skipped.
                                    if (!puntos.contains(latLng) && latLng.latitude != 0) {
                                        //Agregar punto a la polylinear
                                        puntos.add(latLng);
                                    }

                                } catch (Exception e) {

                                }
                            }

                        }
                    }
                });
            }
        };

        // First sample after 6000 ms, then every 6000 ms.
        timer.schedule(refreshTask, 6000, 6000);
    }

    //On destroy
    @Override
    public void onDestroy() {
        super.onDestroy();

        //Vars
        running = false;

        try {
            //Valor codificado
            String polylineaCodificada = PolylineEncoder.encode(puntos);
            //Agregar polylinea
            ServicioAceptado.current.getAcceptedRouteText().setText(polylineaCodificada);
            // The same encoded string goes both to the on-screen route text and to setRoute.
            ServicioAceptado.current.setRoute(polylineaCodificada);
        } catch (Exception e) {

        }

        try {
            // The timer is cancelled only after the route has been handed over.
            timer.cancel();
            timer.purge();
            timer = null;
            stopSelf();
        } catch (Exception e) {

        }

    }
}
