/*
 * Keeps a driver's session alive in the background, but only once the stored identificador,
 * lateral and cedula preferences are all non-empty. If any is empty, the service stops at once;
 * otherwise onCreate starts GPS updates, a foreground notification, a draggable overlay button and
 * five timers. Each GPS fix lands in saveLocation, which updates the in-memory position fields and
 * preferences; every ten seconds the status timer turns them into a JSON payload in
 * sendLocationUpdate and posts it on a worker thread. The other timers poll the subscription
 * endpoint, play a periodic sound, and call refresh and check methods on Principal, mostly only
 * while the "current_activity" preference is "main_activity". stopServices tears everything down
 * and clears running.
 */
package servicios;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dormelor.citytaxit.Principal;
import com.dormelor.citytaxit.ServicioAceptado;

import app.model.AppConfig;
import app.model.AppHelper;
import app.model.StorageHolder;
import app.model.Zone;
import app.model.ZoneSync;

import app.net.ApiClient;

import app.res.AlertIds;
import app.res.DrawableIds;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import alerts.AlertSender;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener itself, so this same instance is registered with the LocationManager
 * in requestLocationUpdates and removed from it in stopServices.
 */
public class Service extends android.app.Service implements LocationListener {

    //Variables
    private Context context;
    /**
     * Last fix kept as strings. The "0" default makes the status timer skip sending until a first
     * fix has replaced it, because that timer compares latitude and longitude against "0".
     */
    private String latitude = "0";
    private String longitude = "0";
    private String speed = "0";
    private String accuracy = "0";
    private String bearing = "0";
    /**
     * Starts true and is only cleared by stopServices; the status timer checks it before each
     * send, and onDestroy uses it to decide whether teardown still has to run.
     */
    private boolean running = true;
    /**
     * Result of isMockLocation for the latest fix, sent as the fake_location tag with each
     * location post.
     */
    private boolean mockLocation = false;

    //Libs
    private LocationManager locationManager;
    private Timer statusTimer;
    private Timer checksTimer;
    private Timer refreshTimer;
    private Timer soundTimer;
    private Handler handler;
    private WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams floatingParams;
    /**
     * Drag bookkeeping for the overlay: the window position and the raw touch point captured on
     * ACTION_DOWN, against which later ACTION_MOVE and ACTION_UP events are measured.
     */
    private float touchStartX, touchStartY, dragStartX, dragStartY;
    /**
     * Payload for the latest location post; rebuilt on each status tick and then read by
     * sendLocation on its worker thread.
     */
    private JSONObject dataObject;
    private Principal principal;
    private AppHelper prefs;
    private StorageHolder storage;
    private ApiClient apiClient;
    private AlertSender alertSender;
    /**
     * Payload for the ride location post, built by sendRideLocation and read by sendRideUpdate on
     * its own thread.
     */
    private JSONObject dataObject2;
    private Timer credentialsTimer;
    private String responseData2;
    private String responseData;

    public Service() {
    }

    //init services
    public void initServices() {
        //Init vars
        context = this;
        // principal is read once here, so every later call goes to whatever Principal.instance
        // held when the service was created.
        principal = Principal.instance;
        prefs = new AppHelper();
        // Created without a Looper argument, so the Handler binds to the thread running onCreate;
        // every timer task below is posted here and therefore runs on that thread.
        handler = new Handler();
        storage = new StorageHolder(context);
        apiClient = new ApiClient(context);
        alertSender = new AlertSender();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //On create service
    @Override
    public void onCreate() {
        super.onCreate();
        initServices();
        // The three stored credentials gate the whole service: if any is empty the service stops
        // itself right away, and no timer, listener, notification or overlay is created.
        if (!prefs.getPreference(context, "identificador").equals("") && !prefs.getPreference(context, "lateral").equals("") && !prefs.getPreference(context, "cedula").equals("")) {
            // fills the zones that findZone reads
            if (prefs.getPreference(context, "has_zones").equals("true")) {
                // Only issued when has_zones is "true"; the URL is the location base URL plus
                // /zones/ plus the dominio preference.
                new ZoneSync(context, prefs.getLocationUrl(context) + "/zones/" + prefs.getPreference(context, "dominio"));
            }
            //Init floating button
            showFloatingButton();
            initLocation();
            startStatusTimer();
            startChecksTimer();
            startRefreshTimer();
            startSoundTimer();
            // startNotification ends in startForeground, which promotes this service to the
            // foreground with an ongoing notification.
            startNotification();
            startCredentialsTimer();
        } else {
            stopSelf();
        }
    }

    //On destroy service
    @Override
    public void onDestroy() {
        // All three branches end in stopServices, and the last one fires whenever running is still
        // true, so teardown happens at least once unless stopServices already ran. Repeated calls
        // do no harm because stopServices nulls each timer after cancelling it and wraps every
        // step in its own try block.
        try {

            //stop services
            if(prefs.getPreference(context,"identificador").isEmpty() || prefs.getPreference(context,"lateral").isEmpty() || prefs.getPreference(context,"cedula").isEmpty()){
                stopServices();
            }

            //Check floating
            if(prefs.getPreference(context,"floating_app").equals("true")){
                prefs.persistValue(context,"floating_app","true");
                stopServices();
            }

            //Still running: release it all the same
            if (running) {
                stopServices();
            }

        } catch (Exception e) {

        }
        // Placed after the catch, so an exception during teardown never skips the superclass call.
        super.onDestroy();

    }

    //Request location updates
    private void requestLocationUpdates() {

        // Without fine location permission no updates are requested, latitude stays "0", and the
        // status timer never posts a location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS provider only, with a minimum interval hint of 2000 ms and a minimum distance of
            // 0, so a stationary device still reports. Fixes arrive through onLocationChanged on
            // this instance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
        }
    }

    //On init location
    private void initLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdates();
    }

    //Check plan expired
    private void checkPlanExpired() {

        // Called only from checkSubscription's response listener. Does nothing when estado is
        // already "sin_saldo" or the main screen is not current. Otherwise it announces the expiry
        // by voice and, unless estado is "suspendido", switches Principal to the no-balance state
        // and then asks the server to end the subscription.
        if (!prefs.getPreference(context, "estado").equals("sin_saldo")) {
            if (prefs.getPreference(context, "current_activity").equals("main_activity")) {
                //Validate saldo
                principal.speakDelayed("Tu plan ha expirado, por favor acércate a nuestra oficina de recaudo y adquiere un nuevo plan.", 500);

                //Active suspension
                if (!prefs.getPreference(context, "estado").equals("suspendido")) {
                    // Principal's state changes before the request is sent; endSubscription's
                    // listeners then update it again once the server replies.
                    principal.setStatusNoBalance();
                    endSubscription();
                }
            }
        }
    }

    //Stop services
    private void stopServices() {

        //Descartar timers
        try {
            //Service off
            running = false;

            //cancelar timer 1
            if (statusTimer != null) {
                // Teardown runs in four independent try blocks (timers, handler queue, location
                // and foreground state, overlay), so a failure in one still lets the rest run.
                // cancel stops future runs, purge drops the cancelled tasks from the timer queue,
                // and nulling the field makes a later call skip this block.
                statusTimer.cancel();
                statusTimer.purge();
                statusTimer = null;
            }

            //Cancelar timer 2
            if (soundTimer != null) {
                soundTimer.cancel();
                soundTimer.purge();
                soundTimer = null;
            }

            //Cancelar timer 3
            if (checksTimer != null) {
                checksTimer.cancel();
                checksTimer.purge();
                checksTimer = null;
            }

            //Cancelar timer 4
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }

            //Cancelar timer 5
            if (credentialsTimer != null) {
                credentialsTimer.cancel();
                credentialsTimer.purge();
                credentialsTimer = null;
            }

        } catch (Exception e) {

        }

        //Descartar callbacks pendientes
        try {
            // Removing every pending message also drops timer tasks that were already posted but
            // not yet run, so none of them executes after teardown.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }

        //detener callbacks
        try {
            //Parar servicio
            if (locationManager != null) {
                // Unregisters this listener so the LocationManager stops delivering fixes to an
                // instance that is shutting down.
                locationManager.removeUpdates(this);
            }
            stopSelf();
            // Passing true also removes the ongoing notification shown by
            // startForegroundNotification.
            stopForeground(true);
        } catch (Exception e) {

        }

        //Remove floating button
        try {
            // The flag is reset before the view is removed, so the guard in showFloatingButton
            // lets a later start add the overlay again.
            prefs.persistValue(context, "active_floating", "false");
            if (floatingView != null) {
                windowManager.removeView(floatingView);
            }

        } catch (Exception e) {

        }

    }

    //On change location
    @Override
    public void onLocationChanged(Location location) {
        // A fix only updates state; nothing is sent here, and the status timer picks the values up
        // on its next tick.
        saveLocation(location);
    }

    //On location disable
    @Override
    public void onProviderDisabled(String s) {
        try {
            if (prefs.getPreference(context, "current_activity").equals("main_activity")) {
                // Forwarded only while the main screen is current; false asks Principal to show
                // its location dialog for a disabled provider, and any exception from that call is
                // swallowed.
                principal.showLocationDialog(false);
            }
        } catch (Exception e) {

        }
    }

    //On location on
    @Override
    public void onProviderEnabled(String s) {
        try {
            if (prefs.getPreference(context, "current_activity").equals("main_activity")) {
                // Same path, with true, when the provider is switched back on.
                principal.showLocationDialog(true);
            }
        } catch (Exception e) {

        }
    }

    //No needed
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    //No needed
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);

    }

    //Start service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The new instance
        // runs onCreate again and re-checks the stored credentials; the intent is not used here.
        return Service.START_STICKY;
    }

    //Start position service notification
    public void startForegroundNotification(Context context, Intent intent, String model) {

        //Init notification
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        //Notification manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Validate sdk
        NotificationCompat.Builder builder;
        // Tapping the notification opens the given intent through an immutable PendingIntent. From
        // Android O on, a notification needs a channel, so a high-importance channel is created
        // first; creating a channel with an ID that already exists does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Taxia";
            String channelName = "Taxia";

            //Importancia
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setDescription("Taxia");
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            // Older platforms have no channels, so the builder is created without one.
            builder = new NotificationCompat.Builder(context);
        }

        //Init service
        startForeground(823, builder
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(StringIds.app_name))
                .setTicker(context.getString(StringIds.app_name))
                .setContentText(context.getString(StringIds.conductor))
                .setSmallIcon(DrawableIds.status).setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());

    }

    //Show notification
    public void startNotification() {

        //Init intent
        Intent notificationIntent = new Intent(context, Principal.class);
        // Notification taps lead back to Principal.
        startForegroundNotification(context, notificationIntent, "");
    }

    //Start floating button
    private void showFloatingButton() {

        //Validate if floating is enabled and not active
        if (prefs.isFloatingEnabled(context) && !prefs.isActiveFloating(context)) {
            // Adds the overlay only if the user enabled it and active_floating is not already set,
            // so a second onCreate while the view is showing does not stack another one. Any view
            // this instance still holds is removed first, and failures there, such as a view that
            // was never attached, are ignored.
            try {
                //Remove layouts
                if (floatingView != null) {
                    windowManager.removeView(floatingView);
                }
            } catch (Exception e) {

            }

            //Init window
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // TYPE_APPLICATION_OVERLAY draws above other apps, and FLAG_NOT_FOCUSABLE lets key
            // input reach whatever window lies underneath; the window is sized to its content.
            floatingParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // The window starts at the origin; floatingButtonLogic moves it by rewriting these two
            // fields.
            floatingParams.x = 0;
            floatingParams.y = 0;

            LayoutInflater inflater = LayoutInflater.from(this);
            floatingView = inflater.inflate(LayoutResourceIds.floating_layout, null);
            ImageView floatingImage = floatingView.findViewById(ResourceIds.botonflotante);

            // Touches on the image drive both dragging and the tap action.
            floatingImage.setOnTouchListener((view, event) -> {
                return floatingButtonLogic(view, event);

            });

            //Add layout to manager
            windowManager.addView(floatingView, floatingParams);
            // Recorded as active so the guard above skips repeat adds until stopServices resets
            // it.
            prefs.persistValue(context, "active_floating", "true");
        }

    }

    //Timing
    public void startRefreshTimer() {
        refreshTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own background thread; posting to handler moves
                // the work onto the handler's thread, where Principal and the preferences are
                // used. Every timer in this class follows this pattern.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Validar si la actividad esta en principal
                        refreshActivity();
                    }
                });
            }
        };

        // First run after 1000 ms, then every 10000 ms, so the screen refresh happens about every
        // ten seconds.
        refreshTimer.schedule(refreshTask, 1000, 10000);
    }

    //On refresh activity
    private void refreshActivity() {

        // Both calls happen only with the main screen current. Each has its own try block, so a
        // failing socket status update still lets the permission check run.
        if (prefs.getPreference(context, "current_activity").equals("main_activity")) {

            try {
                //Update socket staus
                principal.updateSocketStatus();
            } catch (Exception e) {

            }

            try {

                //Get permissions
                principal.checkPermissions();
            } catch (Exception e) {

            }

        }
    }

    //Sound alert timer
    public void startSoundTimer() {

        soundTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The alert plays only when dominio is not the primary country code, a
                            // driver identifier is stored and sound is enabled; any exception
                            // simply skips this tick.
                            if (!AppConfig.isPrimaryCountryCode(prefs.getPreference(context,"dominio")) && !prefs.getPreference(context, "identificador").isEmpty() && prefs.isSoundOn(context)) {

                                //Sound
                                alertSender.sendAlert(context, AlertIds.notification2);
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }
        };
        // First run immediately, then every 780000 ms, which is 13 minutes.
        soundTimer.schedule(refreshTask, 0, 780000);
    }

    //On run status timer
    public void startStatusTimer() {

        statusTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status tick, in order: a connected socket is required; a missing
                        // credential tears the whole service down; sending is skipped while either
                        // coordinate is still the "0" default; and nothing is sent once running is
                        // false.
                        if (prefs.getPreference(context, "connected_socket").equals("true")) {
                            if (!prefs.getPreference(context, "identificador").isEmpty() && !prefs.getPreference(context, "lateral").isEmpty() && !prefs.getPreference(context, "cedula").isEmpty()) {
                                if (!latitude.equals("0") && !longitude.equals("0")) {
                                    //Validate if is running
                                    if (running) {
                                        try {
                                            sendLocationUpdate(prefs.getPreference(context, "identificador"), latitude, longitude, prefs.getPreference(context, "estado"), speed, accuracy, bearing);
                                        } catch (Exception e) {

                                        }

                                    }
                                }
                            } else {
                                // The service stops itself from inside its own timer when a
                                // credential has been cleared while it runs.
                                stopServices();
                            }
                        }

                    }
                });
            }
        };
        // First tick after 10000 ms, then every 10000 ms.
        statusTimer.schedule(refreshTask, 10000, 10000);
    }

    //Checks timer
    public void startChecksTimer() {

        checksTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Needs a connected socket and the main screen current. Suspension,
                            // configuration and subscription are then checked in that order, and
                            // an exception in any one of them skips the rest of that tick.
                            if (prefs.getPreference(context, "connected_socket").equals("true")) {
                                //Actividad
                                if(prefs.getPreference(context,"current_activity").equals("main_activity")){
                                    principal.checkSuspension();
                                    principal.loadConfiguration();
                                    checkSubscription();
                                }

                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // Runs at once, then every 240000 ms, which is four minutes.
        checksTimer.schedule(refreshTask, 0, 240000);
    }

    //Every 30 minutes
    public void startCredentialsTimer() {

        credentialsTimer = new Timer();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if(prefs.getPreference(context,"current_activity").equals("main_activity")){
                                // Only checked while the main screen is current; a tick that falls
                                // while another screen is showing waits for the next period.
                                principal.checkCredentialsStatus();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // First run after 1000 ms, then every 1800000 ms, which is 30 minutes.
        credentialsTimer.schedule(refreshTask, 1000, 1800000);
    }

    //Location data
    public void sendLocationUpdate(String userIdentifier, String latitude, String longitude, String status, String speedValue, String accuracyValue, String bearingValue) throws JSONException {

        //Params
        JSONObject tagsObject;
        // Builds the location payload on the handler's thread and sends it on a new thread. The
        // body is {id, latitude, longitude, domain, tags}, where tags holds driver state, taxi and
        // driver sub-objects, zone, network, the mock flag and one key per accepted vehicle type.
        // A JSONException from put escapes to the caller, whose try block in the status timer
        // swallows it.
        JSONObject taxiObject;
        JSONObject driverObject;

        //Zona del movimiento
        String currentZone = "";
        try {

            // findZone maps the coordinate strings to a zone from the data ZoneSync loaded. The
            // zone found, or an empty string when there is none or on error, is also persisted as
            // "zone".
            Zone zonaClass = prefs.findZone(context, latitude, longitude);

            if (zonaClass != null) {
                currentZone = zonaClass.getZone();
                prefs.persistValue(context, "zone", currentZone);
            } else {
                prefs.persistValue(context, "zone", "");
                currentZone = "";
            }

        } catch (Exception e) {
            prefs.persistValue(context, "zone", "");
        }

        //Init model tag
        tagsObject = new JSONObject();
        // Values go in as the stored strings, so a speed of "12.5" stays the string "12.5" in the
        // JSON.
        tagsObject.put("state", status);
        tagsObject.put("speed", speedValue);
        tagsObject.put("accuracy", accuracyValue);
        tagsObject.put("angle", bearingValue);

        //Enterprise
        tagsObject.put("enterprise_id", prefs.getPreference(context, "id_empresa"));
        tagsObject.put("deviceName", prefs.getPreference(context, "device_name"));

        //Taxi data
        taxiObject = new JSONObject();

        taxiObject.put("model", prefs.getPreference(context, "modelo"));
        taxiObject.put("trunk", prefs.getPreference(context, "trunk"));
        taxiObject.put("air", prefs.getPreference(context, "air"));
        taxiObject.put("glasses", prefs.getPreference(context, "glasses"));
        taxiObject.put("bike_rack", prefs.getPreference(context, "bike_rack"));

        //packages
        taxiObject.put("communication_package", prefs.getPreference(context, "paquete"));

        //Tipo vehiculo
        taxiObject.put("vehicle_type_id", prefs.getVehicleTypeId(context));

        //Tags del conductor
        driverObject = new JSONObject();

        //services
        driverObject.put("pet", prefs.getPreference(context, "pet"));
        driverObject.put("credit_card", prefs.getPreference(context, "credit_card"));
        driverObject.put("qualification", prefs.getPreference(context, "qualification"));
        driverObject.put("voucher", prefs.getPreference(context, "voucher"));
        driverObject.put("bancolombia_bank_partner", prefs.getPreference(context, "bancolombia_bank_partner"));

        //Packages
        if (prefs.getPreference(context, "bancolombia_bank_partner").equals("true")) {
            driverObject.put("balance_capacity", prefs.getPreference(context, "balance_capacity"));
        }

        // These tags share one try block, so a failure leaves the earlier driver fields in place
        // and the request still goes out.
        try {

            //Driver information
            driverObject.put("travel", prefs.getPreference(context, "travel"));
            driverObject.put("mechanic", prefs.getPreference(context, "mechanic"));
            driverObject.put("bilingual", prefs.getPreference(context, "bilingual"));
            driverObject.put("wheel", prefs.getPreference(context, "wheel"));
            driverObject.put("tourist", prefs.getPreference(context, "tourist"));
            driverObject.put("delivery", prefs.getPreference(context, "delivery"));
            driverObject.put("designated", prefs.getPreference(context, "designated"));
            driverObject.put("gender", prefs.getPreference(context, "gender"));
        } catch (Exception e) {

        }

        //Add params to object
        tagsObject.put("taxi", taxiObject);
        tagsObject.put("driver", driverObject);

        //Version
        tagsObject.put("version", "6.99999999991");

        //On have data agregar zonas
        if (!currentZone.isEmpty()) {
            //Add zona del conductor
            tagsObject.put("zone_id", currentZone);
        }

        //carrier
        try {
            // getNetworkInfo must return at least three entries (carrier, network type, network);
            // a shorter array throws, and the whole network tag is left out.
            String[] networkInfo = prefs.getNetworkInfo(context);

            //Create an object for the request data
            JSONObject networkObject = new JSONObject();

            //network data
            networkObject.put("carrier", networkInfo[0]);
            networkObject.put("network_type", networkInfo[1]);
            networkObject.put("network", networkInfo[2]);

            //Add request data to an object
            tagsObject.put("network", networkObject);

        } catch (Exception e) {

        }

        //fake location
        try {
            // Sent as the string "true" or "false", taken from the last isMockLocation result.
            tagsObject.put("fake_location", "" + mockLocation);
        } catch (Exception e) {

        }

        try {
            //Validate vehicle acepted
            JSONArray vehicleArray = new JSONArray(prefs.getPreference(context, "accounts_array"));
            // accounts_array is a stored JSON array of type names, and each becomes a lowercase
            // key set to "true"; for example ["Moto","Van"] adds moto and van. A preference that
            // cannot be parsed adds nothing.
            for (int i = 0; i < vehicleArray.length(); i++) {

                //Add vehicles acepted to tags
                String currentType = vehicleArray.getString(i);
                tagsObject.put(currentType.toLowerCase(), "true");
            }

        } catch (Exception e) {

        }

        //Init data
        dataObject = new JSONObject();
        // dataObject is a field rather than a local because sendLocation reads it on the worker
        // thread.
        dataObject.put("id", userIdentifier);
        dataObject.put("latitude", latitude);
        dataObject.put("longitude", longitude);
        dataObject.put("domain", prefs.getPreference(context, "dominio"));

        //Add tags
        dataObject.put("tags", tagsObject);

        //Definir la url
        String serverUrl = prefs.getLocationUrl(context);
        serverUrl += "/location";

        // A final copy is needed because the lambda below can only capture effectively final
        // locals; the post then runs on a fresh thread each tick, off the handler's thread.
        String finalUrlSend = serverUrl;

        //Hilo secundario
        Thread threadLocation = new Thread(() -> sendLocation(finalUrlSend, userIdentifier));

        //Iniciar hilo
        threadLocation.start();

        //On send data to here mobility
        if (prefs.getPreference(context, "HEREMOBILITY").equals("HEREMOBILITY")) {
            //Send data
            sendRideLocation(userIdentifier, latitude, longitude, prefs.getPreference(context, "here_service_id"));
        }
    }

    //Responses
    private void sendLocation(String urlSend, String userIdentifier) {

        try {
            // Runs on the worker thread. postJsonWithDevice returns the reply body, kept in
            // responseData, and a no-op is then posted back to the handler. Any exception is
            // dropped, and the next tick sends a fresh position.
            responseData = prefs.postJsonWithDevice(dataObject, urlSend, userIdentifier);

            //Validation response
            handler.post(Service::onLocationStored);
        } catch (Exception ex) {

        }
    }

    private static void onLocationStored(){

    }

    //Orders services
    private void sendRideUpdate(String urlSend, String userIdentifier) {

        // Mirrors sendLocation for the ride payload in dataObject2, storing the reply in
        // responseData2.
        responseData2 = prefs.postJsonWithDevice(dataObject2, urlSend, userIdentifier);

        //On have package
        handler.post(Service::onRideStored);

    }

    private static void onRideStored(){

    }

    //Check subscription
    private void checkSubscription() {

        //Validar si el pago es PPT
        if ((prefs.getPreference(context, "payment_type").equals("PPT"))) {
            //Consultar saldo de pasapago
            String urlSend = prefs.getPaymentUrl(context);
            // Only for the "PPT" payment type: the payment base URL plus /check-ppt is fetched
            // with the standard headers. The error listener does nothing, so a failed request just
            // waits for the next four-minute tick.
            urlSend = urlSend + "/check-ppt";

            //Check subscription
            Response.Listener responseListener = new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The listener is raw-typed, so the reply arrives as Object and is cast to
                    // String; a reply of another type throws and is caught below.
                    String data2 = (String) response;
                    try {

                        //Responde obj
                        JSONObject responseObject = new JSONObject(data2);

                        //Response
                        if (responseObject.getString("active_subscription").equals("false")) {

                            //Validar si tiene credito su suscripcion
                            if (responseObject.getString("last_subscription_credit").equals("true") && responseObject.getString("credit_allowed_current_hour").equals("true")) {
                                // Decision table: active_subscription "false" with both
                                // last_subscription_credit and credit_allowed_current_hour "true"
                                // leads to handleZeroBalance on the main screen. "false" with
                                // either flag different goes to checkPlanExpired. Any other
                                // active_subscription value also leads to handleZeroBalance. A
                                // missing key makes getString throw, and the catch leaves
                                // everything as it was.
                                if (prefs.getPreference(context, "current_activity").equals("main_activity")) {
                                    principal.handleZeroBalance();
                                }
                            } else {
                                checkPlanExpired();
                            }

                            //move active subscription
                            if (responseObject.getString("request_for_pasapago").equals("true")) {
                                // Independent of the branch above: request_for_pasapago "true"
                                // triggers the subscription-move request.
                                moveSubscription();
                            }
                        } else {
                            if (prefs.getPreference(context, "current_activity").equals("main_activity")) {
                                principal.handleZeroBalance();
                            }
                        }
                    } catch (Exception e) {

                    }
                }

            };

            //On error
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };

            //Make request
            apiClient.get(urlSend, prefs.buildHeaders(context), responseListener, errorListener);
        }
    }

    //sendRideLocation
    private void sendRideLocation(String userIdentifier, String latitude, String longitude, String heremobilityServiceId) throws JSONException {

        //Init raw
        dataObject2 = new JSONObject();
        // The ride payload is {service_id, latitude, longitude, device_id}. It is built here only
        // when sendLocationUpdate's preference check passes, and it is posted on its own thread to
        // the ride base URL plus /ride/update/location.
        dataObject2.put("service_id", heremobilityServiceId);
        dataObject2.put("latitude", latitude);
        dataObject2.put("longitude", longitude);
        dataObject2.put("device_id", userIdentifier);

        //Definir la url
        String serverUrl = prefs.getHereUrl(context);
        serverUrl += "/ride/update/location";

        // Final copy for the lambda capture.
        String finalUrlSend = serverUrl;

        //Hilo secundario
        Thread threadLocation = new Thread(() -> sendRideUpdate(finalUrlSend, userIdentifier));

        //Iniciar hilo
        threadLocation.start();

    }

    //Move subscription
    private void moveSubscription() {
        //Validar si el pago es PPT
        if ((prefs.getPreference(context, "payment_type").equals("PPT"))) {
            //Response
            Response.Listener responseListener = new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };

            //Consultar saldo de pasapago
            String urlSend = prefs.getPaymentUrl(context);
            ApiClient client = new ApiClient(context);

            urlSend = urlSend + "/ppt/subscription-move";
            // Posts an empty form to the payment base URL plus /ppt/subscription-move with the
            // standard headers, through a newly built ApiClient. Both listeners are empty, so the
            // result only shows up in a later subscription check.
            client.post(urlSend, new HashMap<String, String>(), prefs.buildHeaders(context), responseListener, errorListener);

        }
    }

    //End subscription
    private void endSubscription() {

        //Response
        Response.Listener responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                //Validamos si estamos en el home
                if (prefs.getPreference(context, "current_activity").equals("main_activity")) {
                    principal.checkSuspension();
                }
            }

        };

        //Response
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                //Validamos si estamos en el home
                if (prefs.getPreference(context, "current_activity").equals("main_activity")) {
                    principal.setStatusNoBalance();
                }

            }
        };

        // Posts an empty form to the payment base URL plus /ppt/subscription-end. With the main
        // screen current, success makes Principal re-check suspension and an error puts it back
        // into the no-balance state.
        String urlSend = prefs.getPaymentUrl(context);

        urlSend = urlSend + "/ppt/subscription-end";
        apiClient.post(urlSend, new HashMap<String, String>(), prefs.buildHeaders(context), responseListener, errorListener);
    }

    //save location
    private void saveLocation(Location location) {
        // Null fixes are ignored. Numbers become strings by concatenation, so 4.6097 becomes
        // "4.6097" and a speed of 0 becomes "0.0"; after a fix, the values no longer equal the "0"
        // default the status timer checks for.
        if (location != null) {
            //Update status
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
            speed = location.getSpeed() + "";
            accuracy = location.getAccuracy() + "";
            bearing = location.getBearing() + "";

            //Persistir
            prefs.persistValue(context, "latitud", latitude);
            prefs.persistValue(context, "longitud", longitude);
            prefs.persistValue(context, "speed", speed);

            //Persistir ismock
            try {
                // The mock flag is computed and persisted after the position, so a failure here
                // cannot lose the coordinates already stored.
                mockLocation = isMockLocation(location);
                prefs.persistValue(context, "ismock", mockLocation + "");
            } catch (Exception e) {

            }
        }
    }

    //Check mock location
    private boolean isMockLocation(Location location) {

        //staging
        if (prefs.getEnv(context).equals("staging")) {
            // In the staging environment every fix counts as real.
            return false;
        }

        //Validar ubicacion mock
        boolean isMock = false;
        // Otherwise the platform's isFromMockProvider decides; a null location or an exception
        // yields false.
        if (location != null) {
            try {
                isMock = location.isFromMockProvider();

            } catch (Exception e) {

            }

        }
        return isMock;
    }

    //Button logic
    private boolean floatingButtonLogic(View view, MotionEvent event) {

        // Drag and tap share one handler. ACTION_DOWN records the window position and raw touch
        // point, ACTION_MOVE sets the window to that start plus the finger's travel, and ACTION_UP
        // treats travel under 10 px on both axes as a tap. For example, down at raw (300, 500)
        // with the window at (0, 0), then a move to (340, 520), puts the window at (40, 20);
        // releasing at (305, 503) gives travel (5, 3), which counts as a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                //Iniciar toques
                dragStartX = floatingParams.x;
                dragStartY = floatingParams.y;

                //Iniciar
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                return true;


            case MotionEvent.ACTION_MOVE:

                // Calculate the drag
                floatingParams.x = (int) dragStartX + (int) (event.getRawX() - touchStartX);
                floatingParams.y = (int) dragStartY + (int) (event.getRawY() - touchStartY);

                // Update the position of the floating button
                windowManager.updateViewLayout(floatingView, floatingParams);
                return true;


            case MotionEvent.ACTION_UP:

                // Calculate the displacement
                int rawX = (int) (event.getRawX() - touchStartX);
                int rawY = (int) (event.getRawY() - touchStartY);

                //Verify click
                if (Math.abs(rawX) < 10 && Math.abs(rawY) < 10) {
                    try {
                        // A tap does nothing while ServicioAceptado reports itself active;
                        // otherwise Principal decides whether to restart.
                        if (!ServicioAceptado.isActive()) {
                            //restart app
                            principal.restartIfReady();
                        }
                    } catch (Exception e) {

                    }

                }
                return true;
        }

        // Any other action, such as ACTION_CANCEL, is consumed without effect as well.
        return true;
    }

}
