// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push as the app's service receives it,
// read from the extras of the MESSAGING_EVENT intent. Called members only.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** The data of the push: every extra but the push service's own ("google.*"). */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.startsWith("google.")) data.put(key, bundle.getString(key));
        }
        return data;
    }
}
