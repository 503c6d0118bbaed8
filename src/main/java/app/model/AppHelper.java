package app.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import app.res.StringIds;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers of the screens: the stored preferences (profile, base URLs written by Inicio),
 * request headers, error unwrapping, device data and the common dialogs.
 */
public class AppHelper {

    private static final String PREFERENCES = "citytaxit";

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Never null: a key that was never stored reads as "".
     */
    public String getPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public void persistValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public String getEnv(Context context) {
        return getPreference(context, "env");
    }

    public String getPaymentUrl(Context context) {
        return getPreference(context, "url_pagos");
    }

    public String getPhpUrl(Context context) {
        return getPreference(context, "url_php");
    }

    public boolean hasDistanceTaximeter(Context context) {
        return getPreference(context, "has_distance_taximeter").equals("true");
    }

    public Map<String, String> buildMapsHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    public Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = buildMapsHeaders();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        headers.put("x-citytaxi-token", getPreference(context, "token"));
        return headers;
    }

    /**
     * The HTTP status of a failed request, or 0 when no response came back.
     */
    public int getErrorCode(VolleyError error) {
        return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
    }

    /**
     * The same error with the response body as its message.
     */
    public VolleyError unwrapResponse(VolleyError error) {
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return error;
        }
        return new VolleyError(new String(error.networkResponse.data, StandardCharsets.UTF_8));
    }

    public void logResponse(String tag, boolean success, String message, String url, Context context) {
        Log.i(tag, (success ? "OK " : "FAIL ") + url + " " + message);
    }

    public void logError(String tag, VolleyError error, String url, Context context) {
        logResponse(tag, false, getErrorCode(error) + " " + unwrapResponse(error).getMessage(), url, context);
    }

    /**
     * make, model, device, OS version.
     */
    public String[] getDeviceInfo() {
        return new String[]{Build.MANUFACTURER, Build.MODEL, Build.DEVICE, "Android " + Build.VERSION.RELEASE};
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getAccountEmail(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (account.name.contains("@")) {
                    return account.name;
                }
            }
        } catch (Exception ignored) {}
        return "";
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public String getCurrentMonth() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showSimpleDialog(String title, String message, String button, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, null).show();
    }

    /**
     * The button starts the intent.
     */
    public void showDialogWithIntent(String title, String message, String button, Context context, Intent intent, boolean cancelable) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(button, (dialog, which) -> context.startActivity(intent)).show();
    }

    /**
     * A message with one button that runs the listener.
     */
    public Dialog showDialogWithButton(Context context, String message, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(message);
        Button button = new Button(context);
        button.setText(context.getString(StringIds.accept));
        button.setOnClickListener(listener);
        layout.addView(text);
        layout.addView(button);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * The generic "could not complete" notice.
     */
    public void showNotice(Context context) {
        showSimpleDialog(context.getString(StringIds.noticeTitle), context.getString(StringIds.notice_message),
                context.getString(StringIds.accept), context);
    }

    public String getCoreUrl(Context context) {
        return getPreference(context, "core");
    }

    /**
     * True while this driver has an accepted service ("servicio" = "si").
     */
    public boolean isServiceEnabled(Context context) {
        return getPreference(context, "servicio").equals("si");
    }

    public String getCurrentDate() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    public String getCurrentTime() {
        return new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    /**
     * Plays a raw sound at volume percent; release frees the player once it has played.
     */
    public void playSound(Context context, int sound, boolean release, int volume) {
        android.media.MediaPlayer player = android.media.MediaPlayer.create(context, sound);
        if (player == null) {
            return;
        }
        player.setVolume(volume / 100f, volume / 100f);
        if (release) {
            player.setOnCompletionListener(android.media.MediaPlayer::release);
        }
        player.start();
    }

    public void vibrate(int millis, Context context) {
        android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    /**
     * Posts a report (type, description and an optional photo file) as multipart; the HTTP
     * status, or 0 when it could not be sent.
     */
    public int uploadPhoto(String url, String filePath, Context context, String type, String description) {
        try {
            app.net.MultipartUploader multipart = new app.net.MultipartUploader(url, "UTF-8", context);
            multipart.addField("type", type);
            multipart.addField("description", description);
            if (!filePath.isEmpty()) {
                multipart.addFile("photo", new java.io.File(filePath));
            }
            return multipart.finish();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    public String getLocationUrl(Context context) {
        return getPreference(context, "url_posicion");
    }

    public String getHereUrl(Context context) {
        return getPreference(context, "here");
    }

    public String getVehicleTypeId(Context context) {
        return getPreference(context, "vehicle_type_id");
    }

    /**
     * The floating button is wanted ("floating_app") and the app may draw over other apps.
     */
    public boolean isFloatingEnabled(Context context) {
        return getPreference(context, "floating_app").equals("true") && Settings.canDrawOverlays(context);
    }

    public boolean isActiveFloating(Context context) {
        return getPreference(context, "active_floating").equals("true");
    }

    /**
     * The device ringer is in normal mode (not silent, not vibrate).
     */
    public boolean isSoundOn(Context context) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() == android.media.AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * carrier, network type (e.g. LTE) and network (WIFI / MOBILE) of the active connection.
     */
    public String[] getNetworkInfo(Context context) {
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return new String[]{telephony.getNetworkOperatorName(), info == null ? "" : info.getSubtypeName(),
                info == null ? "" : info.getTypeName()};
    }

    /**
     * Posts the JSON body and returns the answer's body (blocking: call it off the main thread).
     */
    public String postJsonWithDevice(org.json.JSONObject body, String url, String deviceId) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("device-id", deviceId);
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return readAll(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (java.io.IOException e) {
            return "";
        }
    }

    static String readAll(java.io.InputStream in) throws java.io.IOException {
        if (in == null) return "";
        StringBuilder text = new StringBuilder();
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line);
            }
        }
        return text.toString();
    }

    /**
     * The stored zone whose polygon holds the point, or null.
     */
    public Zone findZone(Context context, String latitude, String longitude) {
        storage.ZoneDao dao = new storage.ZoneDao(context);
        dao.open();
        try {
            for (Zone zone : dao.getZones()) {
                if (zone.containsPoint(latitude, longitude)) {
                    return zone;
                }
            }
            return null;
        } finally {
            dao.close();
        }
    }

    public void clearTables(Context context) {
        storage.ZoneDao dao = new storage.ZoneDao(context);
        dao.open();
        dao.deleteAll();
        dao.close();
    }

    public void saveZone(Context context, Zone zone) {
        storage.ZoneDao dao = new storage.ZoneDao(context);
        dao.open();
        dao.insertZone(zone.getZone(), zone.getDomain(), zone.getName());
        for (Object item : zone.getCoordinates()) {
            Coordinates coordinate = (Coordinates) item;
            dao.insertCoordinate(zone.getZone(), String.valueOf(coordinate.getLatitude()), String.valueOf(coordinate.getLongitude()));
        }
        dao.close();
    }

    public String getTaxiaUrl(Context context) {
        return getPreference(context, "url_taxia");
    }

    public boolean isValidEmail(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Blocking JSON POST without the session token (a sign-up applicant has none): {body, status},
     * with status 0 and an empty body when no answer came.
     */
    public Object[] postJsonNoToken(org.json.JSONObject json, String url) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
            connection.setRequestProperty("x-citytaxi-master-key", "YOUR_MASTER_KEY");
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            return new Object[]{body, status};
        } catch (java.io.IOException e) {
            return new Object[]{"", 0};
        }
    }

    /**
     * The same blocking post, answering with the body only.
     */
    public String postJson(org.json.JSONObject json, String url) {
        return (String) postJsonNoToken(json, url)[0];
    }

    /**
     * Two buttons: the positive one runs the listener, the negative one closes the dialog.
     */
    public Dialog showDialogWithDismiss(Context context, String title, String message, String positive, String negative, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, null).setNegativeButton(negative, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
        return dialog;
    }

    /**
     * The stored messages of the "mensaje" table, newest first.
     */
    public java.util.List<PendingRecord> loadStoredRecords(Context context) {
        storage.MessageDao dao = new storage.MessageDao(context);
        dao.open();
        java.util.List<PendingRecord> records = dao.getMessages();
        dao.close();
        return records;
    }

    /**
     * The chat messages stored under the conversation id (service id or cedula).
     */
    public java.util.List<ChatMessage> getMessages(Context context, String chatId) {
        storage.ChatDao dao = new storage.ChatDao(context);
        dao.open();
        java.util.List<ChatMessage> messages = dao.getByService(chatId);
        dao.close();
        return messages;
    }

    /**
     * Stores a chat message under its conversation id, with its text, date and sender.
     */
    public void saveMessage(Context context, ChatMessage info) {
        storage.ChatDao dao = new storage.ChatDao(context);
        dao.open();
        dao.insertMessage(info.getChatId(), info.getText(), info.getDate(), info.getSenderType());
        dao.close();
    }

    /**
     * The City Points API (partners, products, redemptions, benefits).
     */
    public String getBaseUrl(Context context) {
        return getPreference(context, "taxia_plus");
    }

    /**
     * The application credentials of the City Points API, without the driver's token.
     */
    public Map<String, String> buildAuthHeaders() {
        Map<String, String> headers = buildMapsHeaders();
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        return headers;
    }

    /**
     * Blocking JSON POST with the session token: {response body, HTTP status} (status 0 when no
     * answer came back). Call it off the main thread.
     */
    public Object[] postJsonWithToken(org.json.JSONObject body, String url, Context context) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : buildHeaders(context).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            return new Object[]{text, status};
        } catch (Exception e) {
            return new Object[]{"", 0};
        }
    }

    /**
     * The local service log (table log of TaxiLogDao), newest first.
     */
    public java.util.List<ServiceRequest> loadCachedList(Context context) {
        storage.TaxiLogDao dao = new storage.TaxiLogDao(context);
        dao.open();
        java.util.List<ServiceRequest> logs = dao.getLogs();
        dao.close();
        return logs;
    }

    /**
     * The stored top-up bounds Inicio keeps from the login; 0 and 1000000 when they don't read
     * as a number, as Inicio's own defaults.
     */
    public int getMinRechargeValue(Context context) {
        try {
            return Integer.parseInt(getPreference(context, "min_recharge_value"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getMaxRechargeValue(Context context) {
        try {
            return Integer.parseInt(getPreference(context, "max_recharge_value"));
        } catch (NumberFormatException e) {
            return 1000000;
        }
    }

    /**
     * The "message" of a JSON error body, or the body itself when it has none.
     */
    public String extractMessage(VolleyError error) {
        String body = unwrapResponse(error).getMessage();
        try {
            return new org.json.JSONObject(body).getString("message");
        } catch (Exception e) {
            return body;
        }
    }

    /**
     * Offers the route to the point in a maps app (the browser when none is installed).
     */
    public void openRouteToDestination(Context context, String latitude, String longitude) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude)));
    }

    /**
     * Opens Waze navigating to the point (its web link when the app is not installed).
     */
    public void openWaze(Context context, String latitude, String longitude) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://waze.com/ul?ll=" + latitude + "," + longitude + "&navigate=yes")));
    }
}
