package com.dormelor.citytaxit;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.model.AppHelper;
import app.model.ChatMessage;
import app.res.DrawableIds;
import app.res.StringIds;
import storage.MessageDao;

/**
 * Receives the pushes of the topics Inicio subscribes to and of the driver's push token. The data's
 * "type" says what it holds, with its "message" and "date": "message" is a company message (also
 * "title", "url", "link"), kept once for Mensajes and notified, opening Message; "chat" is a
 * passenger's message of the service "service_id", shown at once by Chat when it is in front with
 * that service, else notified; "company" is the company's reply, kept under the cedula for
 * EnterpriseChat and notified. Replies are stored with sender "2" (the driver's own are "1").
 */
public class MessagingService extends FirebaseMessagingService {

    private final AppHelper prefs = new AppHelper();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        String date = data.get("date");
        switch (String.valueOf(data.get("type"))) {
            case "message":
                // the same text and date is the same message sent again
                MessageDao dao = new MessageDao(this);
                dao.open();
                if (dao.findByMessageAndDate(message, date) == null) {
                    dao.insertMessage(remoteMessage.getMessageId(), message, date);
                    Intent intent = new Intent(this, Message.class);
                    for (String key : new String[]{"url", "title", "message", "link"}) {
                        intent.putExtra(key, data.get(key));
                    }
                    showNotification(1, data.get("title"), message, intent);
                }
                dao.close();
                break;
            case "chat":
                String serviceId = data.get("service_id");
                prefs.saveMessage(this, new ChatMessage(serviceId, message, date, "2", ""));
                if (Chat.inForeground && serviceId.equals(prefs.getPreference(this, "id_chat"))) {
                    // Chat on top gets the intent between a pause and a resume, and its resume
                    // reloads the messages and reads the last one aloud.
                    Chat.instance.startActivity(new Intent(Chat.instance, Chat.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else {
                    showNotification(2, getString(StringIds.passenger_label), message, new Intent(this, Chat.class));
                }
                break;
            case "company":
                prefs.saveMessage(this, new ChatMessage(prefs.getPreference(this, "cedula"), message, date, "2", ""));
                showNotification(3, getString(StringIds.action_enterprise_chat_title), message, new Intent(this, EnterpriseChat.class));
                break;
        }
    }

    /**
     * One notification a kind (id), replaced by the next one of that kind; tapping it opens the
     * intent's screen, or brings it back when it is on top.
     */
    private void showNotification(int id, String title, String text, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // the channel of the location service's notification
            notificationManager.createNotificationChannel(new NotificationChannel("Taxia", "Taxia", NotificationManager.IMPORTANCE_HIGH));
            builder = new NotificationCompat.Builder(this, "Taxia");
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(id, builder
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(DrawableIds.status)
                .setAutoCancel(true)
                .build());
    }
}
