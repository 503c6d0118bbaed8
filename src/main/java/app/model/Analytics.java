/*
 * Wraps Firebase Analytics in a lazily created singleton and offers three logging calls. Each call
 * checks for a client and swallows any exception, so a logging failure never reaches the caller.
 */
package app.model;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private static Analytics instance = null;
    public FirebaseAnalytics analytics;

    private Analytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The first call creates the instance from its Context; every later call returns that same
     * instance and ignores the Context it is given.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public void logEvent(String event) {
        try {
            if (analytics != null) {
                analytics.logEvent(event, null);
            }
        } catch (Exception ignored) {}
    }

    public void logUrlEvent(Bundle bundle) {
        try {
            if (analytics != null) {
                analytics.logEvent("URL", bundle);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sends a select_item event whose single View parameter carries the given string.
     */
    public void logItemSelected(String view) {
        try {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("View", view);
                analytics.logEvent("select_item", bundle);
            }
        } catch (Exception ignored) {}
    }
}
