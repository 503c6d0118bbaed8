// Stand-in for Firebase Cloud Messaging's service base class: the MESSAGING_EVENT intent it is
// started with reaches onMessageReceived. Called members only.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** What the device does with a push for this app: create the service, start it, let it go. */
    void start(Context application, Intent intent) {
        attachBaseContext(application);
        onCreate();
        onStartCommand(intent, 0, 1);
        onDestroy();
    }
}
