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

    // issue 6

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

}
