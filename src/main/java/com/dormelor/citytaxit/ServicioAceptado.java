package com.dormelor.citytaxit;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ServiceOptions;

/**
 * PLACEHOLDER until the service-in-progress issue brings the screen in.
 */
public class ServicioAceptado extends AppCompatActivity {
    public static ServicioAceptado current;

    public static boolean isActive() {
        return false;
    }

    public String getTakenServiceId() {
        return null;
    }

    public void dismissProgress() {
    }

    public void acceptSecondService(String id, ServiceOptions options) {
    }

    public void onServiceAssignedToOther(String id) {
    }
}
