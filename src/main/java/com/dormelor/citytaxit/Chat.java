/*
 * Runs a single chat screen. Messages are stored locally and drawn as left or right text bubbles,
 * each followed by a timestamp label, and the newest one is read aloud by text-to-speech. Each
 * onResume clears the app's notifications and redraws the whole history for the "id_chat"
 * preference, so messages saved while the screen was away appear on return. Sending a message
 * writes it through ChatStorage and through the helper's saveMessage, then draws it on the right.
 * The static instance and inForeground fields are public, so other code can check whether a Chat
 * exists and is in front.
 */
package com.dormelor.citytaxit;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.ChatStorage;
import app.model.ChatMessage;
import app.res.DrawableIds;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.List;

public class Chat extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private app.model.AppHelper logger;
    private Context context;
    /**
     * Set in initialize to the latest created Chat, cleared when that Chat is destroyed.
     */
    public static Chat instance = null;
    private CircleImageView avatar;
    private TextView title;
    private EditText messageInput;
    private TextToSpeech tts;
    private LinearLayout messagesLayout;
    private app.model.AppHelper storage;
    private ImageButton sendButton;
    private ChatStorage chatRepository;
    private Spinner quickMessageSpinner;
    /**
     * True only between onResume and the next onPause or onDestroy.
     */
    public static boolean inForeground = false;
    private String receiver;
    private String soUser;
    /**
     * Saved in onPause so the redraw in onResume can give focus back to the input.
     */
    private boolean inputFocused;

    private void showMessage(ChatMessage info, boolean fromHistory) {
        // "1" marks messages sent from this device
        if (info.getSenderType().equals("1")) {
            // History messages pass saveToDatabase false, so redrawing never stores them again.
            addRightBubble(info, false, fromHistory);
        } else {
            addLeftBubble(info, false, fromHistory);
        }
    }

    /**
     * Draws a black-text bubble against the left edge, then hands the timestamp, the optional save
     * and the focus handling to addMessageLabel.
     */
    private void addLeftBubble(ChatMessage info, boolean saveToDatabase, boolean fromHistory) {
        TextView bubble = new TextView(this);
        bubble.setBackgroundResource(DrawableIds.bubbleReceived);
        bubble.setText(info.getText());
        bubble.setPadding(15, 15, 15, 15);
        bubble.setTextColor(Color.BLACK);
        bubble.setTextSize(17.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 40, 0);
        params.gravity = Gravity.LEFT;
        bubble.setLayoutParams(params);
        bubble.setGravity(Gravity.CENTER);
        messagesLayout.addView(bubble);
        // The margins are left, top, right and bottom. The label keeps the bubble's side margins,
        // with a 5px gap above it.
        addMessageLabel(info, new int[]{10, 5, 40, 0}, Gravity.LEFT, saveToDatabase, fromHistory);
    }

    private void addRightBubble(ChatMessage info, boolean saveToDatabase, boolean fromHistory) {
        TextView bubble = new TextView(this);
        bubble.setBackgroundResource(DrawableIds.bubbleSent);
        bubble.setText(info.getText());
        bubble.setPadding(15, 15, 15, 15);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(17.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 40px margin sits on the side away from the bubble.
        params.setMargins(40, 10, 10, 0);
        params.gravity = Gravity.RIGHT;
        bubble.setLayoutParams(params);
        bubble.setGravity(Gravity.CENTER);
        messagesLayout.addView(bubble);
        addMessageLabel(info, new int[]{40, 5, 10, 0}, Gravity.RIGHT, saveToDatabase, fromHistory);
    }

    /**
     * Always appended right after its bubble, so every message adds two children to
     * messagesLayout.
     */
    private void addMessageLabel(ChatMessage info, int[] margins, int gravity, boolean saveToDatabase, boolean fromHistory) {
        String time = info.getDate();
        TextView timeLabel = new TextView(this);
        timeLabel.setText(time);
        timeLabel.setPadding(2, 2, 2, 2);
        timeLabel.setTextColor(Color.GRAY);
        // Made focusable so the requestFocus below can move focus onto the newest message.
        timeLabel.setFocusable(true);
        timeLabel.setFocusableInTouchMode(true);
        timeLabel.setTextSize(10.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        params.gravity = gravity;
        timeLabel.setLayoutParams(params);
        timeLabel.setGravity(gravity);
        messagesLayout.addView(timeLabel);
        timeLabel.requestFocus();
        // store the message locally when requested
        if (saveToDatabase) {
            // Only sendMessage passes true; history redraws pass false.
            this.storage.saveMessage(context, info);
        }
        // After a send (fromHistory false), focus goes back to the input. On reload, focus stays on
        // the last label unless the input had focus at pause.
        if (!fromHistory || inputFocused) {
            this.messageInput.requestFocus();
        }
    }

    private void reloadMessages() {
        // Removes every bubble and label before redrawing, so repeated resumes never duplicate
        // messages.
        this.messagesLayout.removeAllViews();
        // Messages are keyed by the chat id in the "id_chat" preference, the same key used when
        // sending.
        List messages = this.storage.getMessages(context, this.storage.getPreference(context, "id_chat"));
        // With no messages, last is -1, so the loop neither draws nor speaks anything.
        int last = messages.size() - 1;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = (ChatMessage) messages.get(i);
            showMessage(message, true);
            if (i == last) {
                try {
                    // Only the newest message is spoken, after 100 ms, and any error is ignored.
                    speak(message.getText(), 100);
                } catch (Exception e) {
                }
            }
        }
        // Each label took focus while it was drawn, so the input gets focus back here when it
        // holds unsent text or had focus at pause.
        if (!this.messageInput.getText().toString().isEmpty() || inputFocused) {
            this.messageInput.requestFocus();
        }
    }

    private void bindViews() {
        avatar = findViewById(ResourceIds.chatAvatar);
        title = findViewById(ResourceIds.chatTitle);
        messagesLayout = findViewById(ResourceIds.chatMessages);
        sendButton = findViewById(ResourceIds.sendButton);
        messageInput = findViewById(ResourceIds.messageInput);
        quickMessageSpinner = findViewById(ResourceIds.quickMessageSpinner);
    }

    private void initialize() {
        context = this;
        logger = new app.model.AppHelper();
        instance = this;
        storage = new app.model.AppHelper();
        chatRepository = new ChatStorage(context);
        // This activity is its own init listener. Its onInit does nothing, so speak calls are made
        // without waiting for the engine.
        tts = new TextToSpeech(this, this);
        // Read once per creation and used as the recipient of every message sent.
        receiver = storage.getPreference(context, "receiver");
        soUser = storage.getPreference(context, "so_user");
    }

    private void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        quickMessageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                String selected = parent.getItemAtPosition(position).toString();
                // Position 0 is a placeholder that clears the input; any other option is copied
                // into the input for editing or sending.
                if (position > 0) {
                    messageInput.setText(selected);
                } else {
                    messageInput.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
    }

    private void cancelNotifications() {
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
        }
    }

    private void sendMessage() {
        String content = messageInput.getText().toString();
        // Only the empty string is rejected; text made only of spaces is sent as is.
        if (!content.isEmpty()) {
            // The text was already read above, so clearing the input cannot lose it. Resetting the
            // spinner to 0 also fires its listener when the selection changes, which clears the
            // input again.
            messageInput.setText("");
            quickMessageSpinner.setSelection(0);
            // Sender type "1" marks the message as sent from this device, so later redraws place
            // it on the right.
            ChatMessage info = new ChatMessage(storage.getPreference(context, "id_chat"), content, storage.getCurrentTime(), "1", receiver);
            chatRepository.saveMessage(info);
            chatRepository.flush();
            // saveToDatabase = true also stores the message through storage.saveMessage.
            addRightBubble(info, true, false);
            return;
        }
        storage.showToast(getResources().getString(StringIds.emptyMessage), context);
    }

    private void setupExtras() {
    }

    /**
     * Schedules the speech on a Handler bound to the calling thread's looper, to run after delay
     * milliseconds.
     */
    public void speak(final String text, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // QUEUE_FLUSH interrupts any speech already playing. Failures are swallowed.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                } catch (Exception e) {
                }
            }
        }, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityChat);
        initialize();
        bindViews();
        setupExtras();
        setListeners();
        this.logger.logResponse("Chat", true, "Open Chat", "", context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inForeground = false;
        // Clears the static only while it still points here, so a newer Chat created before this
        // one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        // Releases the text-to-speech engine created in initialize.
        tts.shutdown();
    }

    public void onInit(int status) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        // Captured before the screen leaves, so the redraw in onResume can restore focus.
        inputFocused = messageInput.isFocused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        // cancelAll removes every notification this app is showing.
        cancelNotifications();
        reloadMessages();
    }
}
