// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt): hands out one token per
// process, keeps the subscribed topics in memory and delivers the pushes sent to them (deliver).
// Called members only.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();
    public final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /**
     * The push service's side, for the backend stand-in: a push to this device's token or to
     * "/topics/NAME" of a subscribed topic starts the service that the app's manifest registers
     * for MESSAGING_EVENT with the data as extras, in this thread. False when it is not for us.
     */
    public boolean deliver(String to, Map<String, String> data) throws ReflectiveOperationException {
        if (!to.equals(token) && !(to.startsWith("/topics/") && topics.contains(to.substring(8)))) {
            return false;
        }
        Context application = ActivityThread.currentApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName())
                .putExtra("google.message_id", UUID.randomUUID().toString());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        String service = application.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        ((FirebaseMessagingService) Class.forName(service).getDeclaredConstructor().newInstance()).start(application, intent);
        return true;
    }
}
