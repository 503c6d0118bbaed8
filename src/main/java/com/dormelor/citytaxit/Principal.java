package com.dormelor.citytaxit;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AppHelper;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

/**
 * Home screen the driver works from after login: shows the driver's status ("estado").
 */
public class Principal extends AppCompatActivity {

    public static Principal instance;

    private Context context;
    private AppHelper prefs;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_principal);
        instance = this;
        context = this;
        prefs = new AppHelper();
        statusText = findViewById(ResourceIds.status_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Service and the offer screens read this to know the home screen is in front
        prefs.persistValue(context, "current_activity", "main_activity");
        showStatus();
    }

    private void showStatus() {
        switch (prefs.getPreference(context, "estado")) {
            case "free":
                statusText.setText(StringIds.status_free);
                break;
            case "suspendido":
                statusText.setText(StringIds.status_suspended);
                break;
            case "sin_saldo":
                statusText.setText(StringIds.status_no_balance);
                break;
            default:
                statusText.setText(StringIds.status_busy);
                break;
        }
    }

    // placeholder for issue 5 (location service): the lead's Principal replaces these
    public void speakDelayed(String text, int delayMillis) {}
    public void setStatusNoBalance() {}
    public void showLocationDialog(boolean enabled) {}
    public void updateSocketStatus() {}
    public void checkPermissions() {}
    public void checkSuspension() {}
    public void loadConfiguration() {}
    public void checkCredentialsStatus() {}
    public void handleZeroBalance() {}
    public void restartIfReady() {}
}
