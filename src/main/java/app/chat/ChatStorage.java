package app.chat;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.PaymentInfo;

/**
 * Sends the chat messages of a service: saveMessage queues one, flush writes the queue to the
 * Realtime Database under chat/&lt;chat id&gt;/&lt;new key&gt;. The local copy is Chat's own
 * (AppHelper.saveTripInfo), so nothing is stored here.
 */
public class ChatStorage {
    private final Context context;
    private final List<PaymentInfo> pending = new ArrayList<>();

    public ChatStorage(Context context) {
        this.context = context;
    }

    public void saveMessage(PaymentInfo info) {
        pending.add(info);
    }

    public void flush() {
        for (PaymentInfo info : pending) {
            Map<String, Object> message = new HashMap<>();
            message.put("message", info.getEmail());
            message.put("date", info.getPhone());
            message.put("sender", info.getAddress());
            message.put("receiver", info.getDocument());
            FirebaseDatabase.getInstance().getReference("chat").child(info.getName()).push().setValue(message);
        }
        pending.clear();
    }
}
