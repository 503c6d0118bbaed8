/*
 * Runs the driver's home screen. It shows the status kept in the "estado" preference, holds one
 * dispatch socket while the screen lives, and lists the offers that socket pushes. Socket
 * callbacks arrive off the main thread, and offers and reservation results are moved to it with
 * runOnUiThread before they touch the list or other screens. Offer cards and other screens call
 * back through the public methods, which set currentServiceId and open the offer screens with
 * string arrays read by index. The static accessors let PendingAlertTask and AlertResultHandler
 * share the alert state, and together they resend the alert every 5 s until the server answers 204
 * or 401.
 */
package com.dormelor.citytaxit;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.adapters.BookingCardAdapter;
import app.model.AppHelper;
import app.model.Destination;
import app.model.TaxiService;
import app.model.ServiceOptions;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.TypedResourceIds;
import io.socket.client.IO;
import io.socket.client.Socket;
import storage.TaxiLogDao;

/**
 * Home screen the driver works from after login: the driver's status ("estado"), the offers pushed
 * over the dispatch socket, and the way to every other screen. The offer screens, the socket
 * handler and the location service reach it through the static instance.
 */
public class Principal extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer Principal created before the old one is destroyed keeps its reference.
     */
    public static Principal instance;
    /**
     * Id of the offer the driver last opened. The open methods set it and clearSelection clears
     * it. Every socket payload sends it, as an empty string when null, and removeDeclinedService
     * compares against it to log an offer that went to another car.
     */
    public String currentServiceId;

    private Context context;
    private AppHelper prefs;
    private Handler handler;
    /**
     * Written on the worker thread by PendingAlertTask, then read on the main thread by
     * AlertResultHandler after the task posts it through handler.
     */
    private int alertStatus;
    private TextView statusText;
    private Button statusButton;
    private View loadingView;
    /**
     * Offer cards, newest first. The adapter is built on this same list, so each change must be
     * followed by notifyDataSetChanged to redraw.
     */
    private final List<TaxiService> services = new ArrayList<>();
    private BookingCardAdapter adapter;
    /**
     * Null while disconnected. connectSocket returns early whenever it is set, so a fresh
     * connection needs disconnectSocket first.
     */
    private Socket socket;
    private TextToSpeech speech;
    private AlertDialog locationDialog;

    /**
     * These static accessors are how PendingAlertTask and AlertResultHandler read and write this
     * activity's fields.
     */
    public static AppHelper getPrefs(Principal principal) {
        return principal.prefs;
    }

    public static Context getContext(Principal principal) {
        return principal.context;
    }

    public static Handler getHandler(Principal principal) {
        return principal.handler;
    }

    public static int getAlertStatus(Principal principal) {
        return principal.alertStatus;
    }

    public static void setAlertStatus(Principal principal, int status) {
        principal.alertStatus = status;
    }

    /**
     * Sends the pending alert again, on a worker thread, until the server takes it.
     */
    public static void retryPendingAlert(Principal principal, String title, String message) {
        // The URL is built again on every retry from the stored payment URL.
        String url = principal.prefs.getPaymentUrl(principal.context) + "/alert";
        // The delay runs on the main-looper handler, but the upload runs on a new thread, which
        // keeps the network call off the UI thread. The task then posts AlertResultHandler back,
        // and that may call this method again, which closes the 5 s retry loop.
        principal.handler.postDelayed(() -> new Thread(new PendingAlertTask(principal, url, title, message)).start(), 5000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_principal);
        // Published first so the offer screens and the socket handler can reach this activity as
        // soon as it is created.
        instance = this;
        context = this;
        prefs = new AppHelper();
        // Bound to the main looper so the delayed speech and the alert results posted from worker
        // threads run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        statusText = findViewById(ResourceIds.status_text);
        statusButton = findViewById(ResourceIds.status_button);
        loadingView = findViewById(ResourceIds.loading_view);
        RecyclerView list = findViewById(ResourceIds.offers_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookingCardAdapter(services, this, false, this);
        list.setAdapter(adapter);
        statusButton.setOnClickListener(v -> {
            // "free" switches to busy, the two blocked states only show a dialog, and any other
            // value switches to free.
            String estado = prefs.getPreference(context, "estado");
            if (estado.equals("free")) {
                applyBusyStatus();
            } else if (estado.equals("suspendido") || estado.equals("sin_saldo")) {
                // a blocked account stays blocked, as on the offers
                prefs.showSimpleDialog(getString(StringIds.account_blocked_title), getString(StringIds.account_blocked_message),
                        getString(StringIds.dialog_button), context);
            } else {
                applyFreeStatus();
            }
        });
        // the home screen's alert, sent like the ride's and again every 5 s until the server takes it
        findViewById(ResourceIds.alert_button).setOnClickListener(v -> new Thread(new PendingAlertTask(this,
                prefs.getPaymentUrl(context) + "/alert", getString(StringIds.service_alert_title),
                getString(StringIds.home_alert_message))).start());
        // Spanish is set in the init callback, once the engine has answered. speakDelayed and
        // muteSound use this engine, and onDestroy shuts it down.
        speech = new TextToSpeech(this, status -> speech.setLanguage(new Locale("es")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Service and the offer screens read this to know the home screen is in front
        prefs.persistValue(context, "current_activity", "main_activity");
        // Each resume redraws the status and connects only if no socket is held. It then starts
        // the location service again, and for a running service that just delivers another start
        // command.
        showStatus();
        connectSocket();
        startService(new Intent(context, servicios.Service.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disconnectSocket also removes the socket listeners and marks connected_socket false
        // before the speech engine is released.
        disconnectSocket();
        speech.shutdown();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(TypedResourceIds.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that screenFor does not know fall through to the superclass.
        Class<?> screen = screenFor(item.getItemId());
        if (screen != null) {
            startActivity(new Intent(context, screen));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The screen each menu entry opens: those nothing else starts. */
    private Class<?> screenFor(int id) {
        if (id == ResourceIds.action_my_bookings) return MyBookings.class;
        if (id == ResourceIds.action_taximeter) return Taximeter.class;
        if (id == ResourceIds.action_mensajes) return Mensajes.class;
        if (id == ResourceIds.action_enterprise_chat) return EnterpriseChat.class;
        if (id == ResourceIds.action_edit_profile) return EditProfile.class;
        if (id == ResourceIds.action_driver_photo) return DriverPhoto.class;
        if (id == ResourceIds.action_doc3) return Doc3.class;
        if (id == ResourceIds.action_share_my_code) return ShareMyCode.class;
        if (id == ResourceIds.action_my_city_points) return MyCityPoints.class;
        if (id == ResourceIds.action_benefits) return Benefits.class;
        if (id == ResourceIds.action_reward_options) return RewardOptions.class;
        if (id == ResourceIds.action_scan_q_r) return ScanQR.class;
        if (id == ResourceIds.action_street_service) return StreetService.class;
        if (id == ResourceIds.action_panic) return Panic.class;
        if (id == ResourceIds.action_report_event) return ReportEvent.class;
        if (id == ResourceIds.action_historial) return Historial.class;
        if (id == ResourceIds.action_log_servicios) return LogServicios.class;
        if (id == ResourceIds.action_p_p_t_history) return PPTHistory.class;
        if (id == ResourceIds.action_suspension_history) return SuspensionHistory.class;
        if (id == ResourceIds.action_add_account) return AddAccount.class;
        if (id == ResourceIds.action_credit_card_payments) return CreditCardPayments.class;
        if (id == ResourceIds.action_service_payments) return ServicePayments.class;
        if (id == ResourceIds.action_purchase_orders) return PurchaseOrders.class;
        if (id == ResourceIds.action_redimir_pin) return RedimirPin.class;
        if (id == ResourceIds.action_w_play) return WPlay.class;
        if (id == ResourceIds.action_crediminuto) return Crediminuto.class;
        if (id == ResourceIds.action_nearest_cash_in) return NearestCashIn.class;
        // Null tells onOptionsItemSelected that the id opens no screen.
        return null;
    }

    private void showStatus() {
        // An unknown or empty estado lands in default and shows as busy. The button's final branch
        // treats such a value the same way and switches it to free.
        switch (prefs.getPreference(context, "estado")) {
            case "free":
                statusText.setText(StringIds.status_free);
                statusButton.setText(StringIds.status_to_busy);
                break;
            case "suspendido":
                statusText.setText(StringIds.status_suspended);
                statusButton.setText(StringIds.status_to_free);
                break;
            case "sin_saldo":
                statusText.setText(StringIds.status_no_balance);
                statusButton.setText(StringIds.status_to_free);
                break;
            default:
                statusText.setText(StringIds.status_busy);
                statusButton.setText(StringIds.status_to_free);
                break;
        }
    }

    /* ---------- the dispatch socket ---------- */

    private void connectSocket() {
        // Holds one socket at a time. A call while one exists does nothing even if that socket is
        // down, which is why updateSocketStatus disconnects first.
        if (socket != null) {
            return;
        }
        Socket connecting;
        try {
            // If the stored "sockets" URL cannot be parsed, the status is marked down here. The
            // next updateSocketStatus tick finds socket null and tries again.
            connecting = IO.socket(prefs.getPreference(context, "sockets"));
        } catch (Exception e) {
            prefs.persistValue(context, "connected_socket", "false");
            return;
        }
        // the callbacks come on the socket's own thread, also after disconnectSocket
        connecting.on(Socket.EVENT_CONNECT, args -> {
            prefs.persistValue(context, "connected_socket", "true");
            // EVENT_CONNECT fires on every reconnect, so the join payload is sent again each time
            // with the current status and service id.
            connecting.emit("join", driverInfo());
        });
        connecting.on(Socket.EVENT_DISCONNECT, args -> prefs.persistValue(context, "connected_socket", "false"));
        // Offers and reservation results change the adapter and other activities' views, so they
        // run on the main thread.
        connecting.on("service", args -> runOnUiThread(() -> addOffer((JSONObject) args[0])));
        connecting.on("service_assigned", new SocketEventListener(this));
        connecting.on("reservation", args -> runOnUiThread(() -> finishReservation((JSONObject) args[0])));
        // Assigned before connect() so that a disconnectSocket during the handshake can still find
        // and close it.
        socket = connecting;
        connecting.connect();
    }

    /**
     * Built fresh for each emit, so the status and service id come from the latest preferences and
     * currentServiceId.
     */
    private JSONObject driverInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("device_id", prefs.getPreference(context, "identificador"));
            info.put("domain", prefs.getPreference(context, "dominio"));
            info.put("status", prefs.getPreference(context, "estado"));
            info.put("service_id", currentServiceId == null ? "" : currentServiceId);
        } catch (Exception ignored) {}
        return info;
    }

    /**
     * Called every 10 s by the location service: keeps "connected_socket" true or false, which
     * gates the location posts, and connects again when the socket is down.
     */
    public void updateSocketStatus() {
        // connected() stays false until the handshake finishes. A connection still starting at a
        // tick is therefore torn down and started again.
        boolean connected = socket != null && socket.connected();
        prefs.persistValue(context, "connected_socket", connected + "");
        if (!connected) {
            disconnectSocket();
            connectSocket();
        }
    }

    public void emitSocketStatus(String status) {
        emit("status", status);
    }

    public void emitSocketAlert(String alert) {
        emit("alert", alert);
    }

    private void emit(String event, String text) {
        try {
            // put returns the same object, so the message travels alongside the driver info. With
            // socket null the call throws, the catch drops the event, and callers go on with their
            // local changes.
            socket.emit(event, driverInfo().put("message", text));
        } catch (Exception ignored) {}
    }

    public void disconnectSocket() {
        if (socket != null) {
            socket.disconnect();
            // disconnect comes before off(), and off() removes the listeners registered in
            // connectSocket.
            socket.off();
            socket = null;
        }
        // Marked false even when no socket was held, so the location posts stay gated.
        prefs.persistValue(context, "connected_socket", "false");
    }

    /* ---------- the offers ---------- */

    private void addOffer(JSONObject offer) {
        try {
            // parseOffer throws when "id" is missing, and the catch then drops the whole offer.
            TaxiService service = parseOffer(offer);
            // An id already listed is not added twice, but the same offer still reaches the ride
            // screen below.
            if (findBookingById(service.getId()) == null) {
                // Index 0 keeps the newest offer at the top of the list.
                services.add(0, service);
                adapter.notifyDataSetChanged();
            }
            // during a ride the offer also goes to the service screen as a second service
            if (ServicioAceptado.isActive()) {
                ServicioAceptado.current.offerSecondService(service);
            }
        } catch (Exception ignored) {}
    }

    /**
     * The result of a reservation taken on TakeBooking, pushed by the server.
     */
    private void finishReservation(JSONObject result) {
        try {
            // Any status other than "taken" or "unavailable" shows the alert and goes home. A
            // missing status or a null TakeBooking.instance throws, and the result is ignored.
            switch (result.getString("status")) {
                case "taken":
                    TakeBooking.instance.showBookingsError();
                    break;
                case "unavailable":
                    TakeBooking.instance.showHomeError();
                    break;
                default:
                    TakeBooking.instance.showAlertAndHome();
                    break;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Linear scan that returns the first service with an equal id, or null.
     */
    public TaxiService findBookingById(String id) {
        for (TaxiService service : services) {
            if (service.getId().equals(id)) {
                return service;
            }
        }
        return null;
    }

    public void removeDeclinedService(String id) {
        TaxiService service = findBookingById(id);
        // the offer the driver opened went to another car
        if (id.equals(currentServiceId)) {
            // This logging must come before the removal below. logOffer looks the offer up in the
            // list and writes nothing for an id that is already gone.
            logOffer(id, "Aceptar Servicio", "Servicio Asignado A Otro Movil");
        }
        // An id that is not in the list leaves the list and the adapter untouched.
        if (service != null) {
            services.remove(service);
            adapter.notifyDataSetChanged();
        }
    }

    public void handleTurnCompleted(String id) {
        // rejected or let expire; the offer screens do not wait for the server's answer
        logOffer(id, "Rechazar Servicio", "Sin Respuesta");
        // The offer is logged while it is still listed, then dropped, and the driver goes back to
        // free.
        removeDeclinedService(id);
        applyFreeStatus();
    }

    public void clearSelection() {
        currentServiceId = null;
    }

    public void openTakeBooking(TaxiService service) {
        // Recorded before the screen opens, so a later assignment to another car can be matched to
        // this offer.
        currentServiceId = service.getId();
        Intent intent = new Intent(context, TakeBooking.class);
        // TakeBooking reads this four-slot array by position: id, address, track, city.
        intent.putExtra("service", new String[]{service.getId(), service.getAddress(), service.getTrack(), service.getCity()});
        startActivity(intent);
    }

    public void openNewService(TaxiService service, boolean direct, String type) {
        currentServiceId = service.getId();
        Intent intent = new Intent(context, NuevoServicio.class);
        intent.putExtra("servicio", newServiceArray(service, direct, type));
        startActivity(intent);
    }

    public void openPaymentService(TaxiService service, String destinationAddress, String price, String currency) {
        currentServiceId = service.getId();
        Intent intent = new Intent(context, NewPaymentService.class);
        intent.putExtra("service", paymentArray(service, destinationAddress, price, currency));
        startActivity(intent);
    }

    /**
     * This device won the service: the accepted service's array and JSON are kept and its screen
     * opens.
     */
    public void acceptService(String id, String phone, ServiceOptions options, String destinationChangeCode, String voucherCode, String recharges) {
        TaxiService service = findBookingById(id);
        // If the accepted id is no longer listed, nothing is persisted, logged or opened.
        if (service == null) {
            return;
        }
        service.setRecharges(recharges);
        Destination destination = options == null ? null : options.getDestination();
        try {
            // If toJson throws, the old "aceptado" value stays in place while the steps below
            // still run.
            prefs.persistValue(context, "aceptado", service.toJson(destination != null, options).toString());
        } catch (Exception ignored) {}
        prefs.persistValue(context, "servicio", "si");
        prefs.persistValue(context, "state_service", "");
        // the ride keeps the home screen's socket and location posts, whichever offer screen it came from
        prefs.persistValue(context, "current_activity", "main_activity");
        // The order matters. The status goes busy and the acceptance is logged while the offer is
        // still listed. removeDeclinedService then drops it, and after that logOffer would find
        // nothing.
        applyBusyStatus();
        logOffer(id, "Aceptar Servicio", "Servicio Aceptado Correctamente");
        removeDeclinedService(id);
        // the offer screen closes, as its own verify does
        if (NuevoServicio.instance != null) {
            NuevoServicio.instance.dismissDialog();
            NuevoServicio.instance.finish();
        }
        Intent intent = new Intent(context, ServicioAceptado.class);
        // SINGLE_TOP hands the intent to a ServicioAceptado already on top instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("servicio", acceptedArray(service, phone, options, destinationChangeCode, voucherCode, recharges));
        startActivity(intent);
    }

    /**
     * A row of the local service log (LogServicios): the offer, the driver's action and the
     * server's answer. The first row of an offer stays; reservations are not logged.
     */
    private void logOffer(String id, String action, String answer) {
        TaxiService s = findBookingById(id);
        // Reservations, type "booking", and ids no longer in the list write no row.
        if (s == null || s.getType().equals("booking")) {
            return;
        }
        TaxiLogDao log = new TaxiLogDao(context);
        log.open();
        // The driver's position comes from the stored latitud and longitud, and the offer's
        // position from the service. The timestamp joins the date and time with a space.
        log.insertLog(s.getId(), s.getAddress(), prefs.getPreference(context, "latitud"), prefs.getPreference(context, "longitud"),
                s.getLatitude(), s.getLongitude(), prefs.getCurrentDate() + " " + prefs.getCurrentTime(), "No Cancelado",
                "Servicio Oferta", s.getTrack(), action, answer);
        log.close();
    }

    /** Brings this screen, with its offer list, back to the front. */
    public void openHistory() {
        Intent intent = new Intent(context, Principal.class);
        // With this class and SINGLE_TOP, a Principal already on top gets the intent instead of a
        // new copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** The floating button of the location service: back to the app while logged in. */
    public void restartIfReady() {
        // An empty token means nobody is logged in, so nothing opens.
        if (!prefs.getPreference(context, "token").isEmpty()) {
            openHistory();
        }
    }

    /** An offer as the server pushes it (the keys of TaxiService.toJson, with the offer's own). */
    private static TaxiService parseOffer(JSONObject o) throws Exception {
        // Only "id" is required, and every other key falls back to an empty string or the given
        // default. For example, a missing "propina" becomes "0", a missing "type" makes an
        // ordinary "offer", and a missing "price" becomes the text "null".
        TaxiService service = new TaxiService(o.getString("id"), o.optString("short_address"), o.optString("direccion"),
                o.optString("latitud"), o.optString("longitud"), o.optString("telefono"), o.optString("ciudad"),
                o.optString("pista"), o.optString("usuario"), o.optString("pago"), o.optString("tiempo"),
                o.optString("propina", "0"), o.optString("distance"), o.optString("model"), o.optString("stars"),
                o.optString("hours", "0"), o.optBoolean("trunk"), o.optBoolean("air"), o.optBoolean("glasses"),
                o.optBoolean("pet"), o.optBoolean("bike"), o.optBoolean("credit_card"), o.optString("destination_address"),
                o.optString("user_rating"), o.optString("type", "offer"), o.optString("booking_date"),
                o.optBoolean("voucher"), o.optBoolean("travel"), o.optBoolean("mechanic"), o.optBoolean("bilingual"),
                o.optBoolean("wheel"), o.optBoolean("tourist"), o.optBoolean("byHours"), o.optBoolean("delivery"),
                o.optBoolean("designated"), o.optString("gender", "NA"), o.optString("price", "null"),
                o.optString("currency"), o.optString("change", "null"), o.optString("payment_method"),
                o.optString("sign"), o.optString("recharges"), true);
        // The promo is set only when promo_code is present, and its description and value then
        // default to empty.
        if (o.has("promo_code")) {
            service.setPromo(o.getString("promo_code"), o.optString("promo_description"), o.optString("promo_value"));
        }
        return service;
    }

    /** The "servicio" array NuevoServicio reads by index. */
    private String[] newServiceArray(TaxiService s, boolean direct, String type) {
        // NuevoServicio reads these slots by position, so the order must not change. The "null"
        // price from parseOffer goes out as "" at slot 11. Slot 12 is the fixed "17000", slot 14
        // carries direct, and slot 15 is "true" only for type "offer".
        return new String[]{s.getId(), prefs.getCurrentDate() + " " + prefs.getCurrentTime(), s.getUser(), s.getPhone(),
                s.getAddress(), s.getCity(), s.getLatitude(), s.getLongitude(), s.getTime(), s.getShortAddress(),
                s.getDestinationAddress(), s.getPrice().equals("null") ? "" : s.getPrice(), "17000", type, direct + "", type.equals("offer") + "",
                "false", "0", s.getTrack(), s.getTime(), (!s.getChangeCode().equals("null")) + "", s.getChangeCode(),
                s.hasPromo() + "", s.isCreditCard() + "", s.getPaymentMethod().equals("cash") + "",
                s.getPaymentMethod().equals("credit") + "", s.getPaymentMethod().equals("transfer") + "",
                s.isVoucher() + "", "", "false", s.isTrunk() + "", s.getGender()};
    }

    /** The "service" array NewPaymentService reads by index. */
    private String[] paymentArray(TaxiService s, String destinationAddress, String price, String currency) {
        // A space is appended before the split so date[1] always exists. "day time" gives "day"
        // and "time " (trimmed to "time"), "day" gives "day" and "", and an empty booking date
        // gives "" and "".
        String[] date = (s.getBookingDate() + " ").split(" ", 2);
        // Slot 5 joins price and currency with a space, and slot 6 is "true" only when a
        // destination address was given.
        return new String[]{s.getId(), s.getShortAddress(), "", s.getTrack(), s.getAddress(),
                price + " " + currency, (!destinationAddress.isEmpty()) + "", "", destinationAddress, "",
                date[0], date[1].trim(), s.isCorresponsal() + "", s.getTime(), s.getPaymentMethod().equals("prepaid") + "",
                s.getPaymentMethod(), s.getModel()};
    }

    /** The 49-slot "servicio" array ServicioAceptado reads by index. */
    private String[] acceptedArray(TaxiService s, String phone, ServiceOptions options, String changeCode, String voucherCode, String recharges) {
        Destination d = options == null ? null : options.getDestination();
        // The phone fills slots 8 and 11. When options or its destination is null, slot 21 is
        // "false" and the destination slots 22 to 26 are empty strings, as are push id and so at
        // slots 27 and 28 when options is null. recharges closes the array at slot 48.
        return new String[]{s.getId(), s.getAddress(), s.getTrack(), s.getCity(), s.getUser(), s.getLatitude(),
                s.getLongitude(), s.getTime(), phone, s.getPayment(), s.getTip(), phone, s.getModel(), s.getStars(),
                s.getHours(), s.isTrunk() + "", s.isAir() + "", s.isGlasses() + "", s.isPet() + "", s.isBike() + "",
                s.isCreditCard() + "", (d != null) + "", d == null ? "" : d.getAddress(), d == null ? "" : d.getTime(),
                d == null ? "" : d.getDistance(), d == null ? "" : d.getLatitude(), d == null ? "" : d.getLongitude(),
                options == null ? "" : options.getPushId(), options == null ? "" : options.getSo(), s.getUserRating(),
                s.hasPromo() + "", s.getPromoDescription(), s.getPromoValue(), s.isVoucher() + "", s.isTravel() + "",
                s.isMechanic() + "", s.isBilingual() + "", s.isWheel() + "", s.isTourist() + "", s.isByHours() + "",
                s.isDelivery() + "", s.isDesignated() + "", s.getGender(), s.getPrice(), s.getCurrency(), changeCode,
                s.getPaymentMethod(), voucherCode, recharges};
    }

    /* ---------- status ---------- */

    public void applyFreeStatus() {
        // Going free also sets "servicio" back to "no" after acceptService set it to "si". Going
        // busy leaves that flag as it is.
        prefs.persistValue(context, "estado", "free");
        prefs.persistValue(context, "servicio", "no");
        // With no socket the emit is dropped inside emit, and the local status and display still
        // change.
        emitSocketStatus("free");
        showStatus();
    }

    public void applyBusyStatus() {
        prefs.persistValue(context, "estado", "busy");
        emitSocketStatus("busy");
        showStatus();
    }

    /**
     * The socket is not told of this change, only the stored status and the display.
     */
    public void setStatusNoBalance() {
        prefs.persistValue(context, "estado", "sin_saldo");
        showStatus();
    }

    /** The subscription has balance or credit again: the no-balance block is lifted. */
    public void handleZeroBalance() {
        // Only the no-balance state is lifted, and it goes to busy rather than free, so a
        // suspended or free driver is left as is.
        if (prefs.getPreference(context, "estado").equals("sin_saldo")) {
            prefs.persistValue(context, "estado", "busy");
            showStatus();
        }
    }

    public void muteSound() {
        speech.stop();
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public void speakDelayed(String text, int delayMillis) {
        // QUEUE_FLUSH cuts off anything still being spoken, so a later call replaces an earlier
        // one that is still playing.
        handler.postDelayed(() -> speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "principal"), delayMillis);
    }

    public void showErrorDialog(String message) {
        prefs.showDialogWithIntent(getString(StringIds.error_title), message, getString(StringIds.accept), context,
                new Intent(context, Inicio.class), false);
    }

    /* ---------- checks run by the location service ---------- */

    public void checkSuspension() {
        String url = prefs.getPaymentUrl(context) + "/device/suspension";
        // The raw Listener cast makes the response an Object, hence the String cast below.
        new ApiClient(context).get(url, prefs.buildHeaders(context), (Response.Listener) response -> {
            try {
                boolean suspended = new JSONObject((String) response).getBoolean("suspended");
                // A suspension is lifted, to busy, only from "suspendido". For example,
                // "sin_saldo" with suspended false stays "sin_saldo".
                if (suspended) {
                    prefs.persistValue(context, "estado", "suspendido");
                } else if (prefs.getPreference(context, "estado").equals("suspendido")) {
                    prefs.persistValue(context, "estado", "busy");
                }
                showStatus();
            } catch (Exception ignored) {}
        }, error -> prefs.logError("Verificar Suspension", error, url, context));
    }

    /** The domain settings Inicio stored at login, read again. */
    public void loadConfiguration() {
        String url = prefs.getPaymentUrl(context) + "/configuration";
        new ApiClient(context).get(url, prefs.buildHeaders(context), (Response.Listener) response -> {
            try {
                // A missing key throws after the earlier keys were written. Without
                // take_service_time, for example, the first three settings are still stored.
                JSONObject setting = new JSONObject((String) response).getJSONObject("setting");
                prefs.persistValue(context, "segundos_sin_servicio", setting.getString("seconds_no_service"));
                prefs.persistValue(context, "luz_oferta", setting.getString("offert_ligth"));
                prefs.persistValue(context, "show_user_phone", setting.getString("show_user_phone"));
                prefs.persistValue(context, "take_service_time", setting.getString("take_service_time"));
            } catch (Exception ignored) {}
        }, error -> prefs.logError("Configuracion", error, url, context));
    }

    /** A session the server no longer knows (401) ends here. */
    public void checkCredentialsStatus() {
        String url = prefs.getPaymentUrl(context) + "/device/credentials";
        new ApiClient(context).get(url, prefs.buildHeaders(context), (Response.Listener) response -> {
        }, error -> {
            if (prefs.getErrorCode(error) == 401) {
                showErrorDialog(getString(StringIds.session_expired_message));
            }
        });
    }

    public void checkPermissions() {
        // The request is made only while fine location is not yet granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2301);
        }
    }

    public void showLocationDialog(boolean enabled) {
        // true only dismisses a dialog that was shown before. false builds and shows a new one
        // that cannot be cancelled, and its button opens the system location settings.
        if (enabled) {
            if (locationDialog != null) {
                locationDialog.dismiss();
            }
            return;
        }
        locationDialog = new AlertDialog.Builder(context).setTitle(StringIds.location_off_title)
                .setMessage(StringIds.location_off_message).setCancelable(false)
                .setPositiveButton(StringIds.accept, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))).show();
    }
}
