/*
 * Shows a chat between the driver and the company, rebuilt from locally stored messages and
 * extended as new ones are sent. onResume clears the list and redraws every stored message for the
 * "cedula" preference, placing sender type "1" on the right and all others on the left. Sending
 * posts only the text to the company endpoint. While the request runs, a progress bar takes the
 * input's place, and the message is drawn and saved locally only on success. onPause records
 * whether the input had focus so that redraws can give focus back.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.dormelor.citytaxit.R;

import app.model.AppHelper;
import app.model.ChatMessage;

import app.net.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseChat extends AppCompatActivity {

    private EditText messageInput;
    private ImageButton messageSendIB;
    private LinearLayout messagesLL;
    private Context context;
    private AppHelper session;
    /**
     * Set in onPause and read on the next redraw, so focus returns to the input only if it was
     * there when the screen was left.
     */
    private boolean inputWasFocused;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_enterprise_layout);
        setHelpersState();
        bindViews();
        bindEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inputWasFocused = messageInput.isFocused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, so messages stored while the screen was away appear
        // as well.
        showMessages();
    }

    private void setHelpersState() {
        context = this;
        session = new AppHelper();
    }

    private void bindViews() {
        messagesLL = findViewById(R.id.messages_LL);
        messageSendIB = findViewById(R.id.send_message_IB);
        messageInput = findViewById(R.id.message_input);
        progressBar = findViewById(R.id.chat_loading_PB);
        progressBar.setVisibility(View.GONE);
    }

    private void bindEvents() {
        messageSendIB.setOnClickListener(v -> {

            sendMessage();

        });
    }

    private void showProgress() {
        messageInput.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showMessages() {

        // Clearing first keeps repeated resumes from stacking duplicate bubbles.
        messagesLL.removeAllViews();
        List<ChatMessage> messages = session.getMessages(context, session.getPreference(context, "cedula"));

        for (int i = 0; i < messages.size(); i++) {

            ChatMessage info = messages.get(i);
            // History messages pass saveToDatabase false, so redrawing never stores them a second
            // time.
            displayMessage(info, true);

        }

        // Focus also returns to the input when it still holds unsent text.
        if (!messageInput.getText().toString().isEmpty() || inputWasFocused) {
            messageInput.requestFocus();
        }

    }

    private void displayMessage(ChatMessage info, boolean fromHistory) {
        // Sender type "1" is the value sendMessage gives the driver's own messages, so those
        // appear on the right.
        if (info.getSenderType().equals("1")) {
            addRightBubble(info, false, fromHistory);
        } else {
            addLeftBubble(info, false, fromHistory);
        }
    }

    private void sendMessage() {
        String mensajeATransmitir = messageInput.getText().toString();
        // An empty message only shows a toast and sends nothing.
        if (!mensajeATransmitir.isEmpty()) {
            // The message is built before the request, with the device's current date; that date
            // is the one shown and stored on success.
            ChatMessage info = new ChatMessage(session.getPreference(context, "cedula"), mensajeATransmitir, session.getCurrentDate(), "1", "");
            sendToCompany(mensajeATransmitir, info);
        } else {
            session.showToast(getResources().getString(R.string.ingrese_mensaje), context);
        }
    }

    private void sendToCompany(final String message, final ChatMessage info) {
        showProgress();
        String url = session.getPaymentUrl(context) + "/message/to/company";
        ApiClient apiClient = new ApiClient(context);
        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                // On success the input comes back, is cleared, and the bubble is drawn with
                // saveToDatabase true, so the message joins the stored history.
                showMessageInput();
                messageInput.setText("");
                addRightBubble(info, true, false);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                // On failure the typed text stays in the input so the user can retry.
                showMessageInput();
                session.showToast(getResources().getString(R.string.erro_enviar_mensaje), context);
            }
        };
        // The request headers come from session.buildHeaders.
        apiClient.post(url, params, session.buildHeaders(context), success, error);
    }

    private void showMessageInput() {
        messageInput.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Draws a white-on-bubble message aligned right, then appends its date label. Because bubble
     * and label are added to the same layout one after the other, each label sits directly under
     * its message.
     */
    private void addRightBubble(ChatMessage info, boolean saveToDatabase, boolean fromHistory) {

        TextView myMessage = new TextView(EnterpriseChat.this);
        myMessage.setBackgroundResource(R.drawable.chat_right);
        myMessage.setText(info.getText());
        myMessage.setPadding(15, 15, 15, 15);
        myMessage.setTextColor(Color.WHITE);
        myMessage.setTextSize(17);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wider 40 margin on the left keeps right-side bubbles from reaching across the
        // screen; addLeftBubble mirrors it with 40 on the right.
        messageParams.setMargins(40, 10, 10, 0);
        messageParams.gravity = Gravity.RIGHT;
        myMessage.setLayoutParams(messageParams);
        myMessage.setGravity(Gravity.CENTER);
        messagesLL.addView(myMessage);
        addDateLabel(info, new int[]{40, 5, 10, 0}, Gravity.RIGHT, saveToDatabase, fromHistory);
    }

    private void addLeftBubble(ChatMessage info, boolean saveToDatabase, boolean fromHistory) {
        // Create TextView
        TextView myMessage = new TextView(EnterpriseChat.this);
        myMessage.setBackgroundResource(R.drawable.chat);
        myMessage.setText(info.getText());
        myMessage.setPadding(15, 15, 15, 15);
        myMessage.setTextColor(Color.BLACK);
        myMessage.setTextSize(17);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(10, 10, 40, 0);
        messageParams.gravity = Gravity.LEFT;
        myMessage.setLayoutParams(messageParams);
        myMessage.setGravity(Gravity.CENTER);
        messagesLL.addView(myMessage);
        addDateLabel(info, new int[]{10, 5, 40, 0}, Gravity.LEFT, saveToDatabase, fromHistory);
    }

    /**
     * Appends the small gray date under a bubble, using the same side margins and gravity as that
     * bubble, and optionally stores the message. The label is made focusable so that requestFocus
     * can move focus to the newest label.
     */
    private void addDateLabel(ChatMessage info, int[] margins, int gravity, boolean saveToDatabase, boolean fromHistory) {
        // Create TextView
        String date = info.getDate();
        TextView dateLabel = new TextView(EnterpriseChat.this);
        dateLabel.setText(date);
        dateLabel.setPadding(2, 2, 2, 2);
        dateLabel.setTextColor(Color.GRAY);
        dateLabel.setFocusable(true);
        dateLabel.setFocusableInTouchMode(true);
        dateLabel.setTextSize(10);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        messageParams.gravity = gravity;
        dateLabel.setLayoutParams(messageParams);
        dateLabel.setGravity(gravity);
        messagesLL.addView(dateLabel);
        dateLabel.requestFocus();
        // Only newly sent messages arrive here with saveToDatabase true.
        if (saveToDatabase) {
            session.saveMessage(context, info);
        }

        // For a newly sent message, or when the input had focus before, focus then moves back from
        // the label to the input.
        if (!fromHistory || inputWasFocused) {
            messageInput.requestFocus();
        }
    }
}
