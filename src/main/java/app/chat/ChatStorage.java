package app.chat;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ChatMessage;

/**
 * Sends the chat messages of a service: saveMessage queues one, flush writes the queue to the
 * Realtime Database under chat/&lt;chat id&gt;/&lt;new key&gt;. The local copy is Chat's own
 * (AppHelper.saveMessage), so nothing is stored here.
 */
public class ChatStorage {
    private final Context context;
    private final List<ChatMessage> pending = new ArrayList<>();

    public ChatStorage(Context context) {
        this.context = context;
    }

    public void saveMessage(ChatMessage info) {
        pending.add(info);
    }

    public void flush() {
        for (ChatMessage info : pending) {
            Map<String, Object> message = new HashMap<>();
            message.put("message", info.getText());
            message.put("date", info.getDate());
            message.put("sender", info.getSenderType());
            message.put("receiver", info.getReceiver());
            FirebaseDatabase.getInstance().getReference("chat").child(info.getChatId()).push().setValue(message);
        }
        pending.clear();
    }
}
