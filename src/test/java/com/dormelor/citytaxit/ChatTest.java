/*
 * Checks the Chat screen with chat id "501" and receiver "push-9" stored in preferences before
 * each test. Sent messages are read back from DatabaseReference.VALUES, a static map keyed by
 * path. The tests cover sending a message, which is written once to that map and stored once
 * locally. They also cover the history shown and read aloud on resume, a chat push delivered while
 * Chat is open, the quick-message spinner, and the toast for an empty message.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.model.AppHelper;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        new AppHelper().persistValue(context, "id_chat", "501");
        new AppHelper().persistValue(context, "receiver", "push-9");
        // VALUES is static and outlives a test, so without clearing it the size checks would count
        // messages from earlier tests.
        DatabaseReference.VALUES.clear();
    }

    @Test
    public void aSentMessageLeavesOnceIsStoredOnceAndIsReadAloudOnReturn() {
        ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class).setup();
        Chat chat = controller.get();
        ((EditText) chat.findViewById(R.id.messageInput)).setText("Ya voy en camino");
        chat.findViewById(R.id.sendButton).performClick();
        LinearLayout messages = chat.findViewById(R.id.chatMessages);
        // The sent message becomes the first child of chatMessages, and the input is emptied after
        // sending.
        assertEquals("Ya voy en camino", ((TextView) messages.getChildAt(0)).getText().toString());
        assertEquals("", ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());

        assertEquals(1, DatabaseReference.VALUES.size());
        String key = DatabaseReference.VALUES.keySet().iterator().next();
        // Each message gets its own key below chat/ plus the stored id_chat, here "501".
        assertEquals(true, key.startsWith("chat/501/"));
        Map<?, ?> sent = (Map<?, ?>) DatabaseReference.VALUES.get(key);
        assertEquals("Ya voy en camino", sent.get("message"));
        assertEquals("1", sent.get("sender"));
        assertEquals("push-9", sent.get("receiver"));
        // The message is also kept locally under the chat id, which is the history that the resume
        // below reads back.
        assertEquals(1, new AppHelper().getMessages(context, "501").size());

        // back to the chat: the history is shown once and its last message read aloud
        controller.pause().resume();
        assertEquals(2, messages.getChildCount());
        // The private TextToSpeech field "tts" is read by reflection; the main looper is idled 100
        // ms before checking the spoken text, because speaking happens through posted work.
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) org.robolectric.util.ReflectionHelpers.getField(chat, "tts"));
        shadowOf(chat.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Ya voy en camino", tts.getLastSpokenText());
    }

    @Test
    public void aPassengersReplyPushedToTheDriverShowsInTheOpenChat() throws Exception {
        ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class).setup();
        // Sends a message of type "chat" for service "501", the id of the open chat, to this
        // device's own messaging token.
        new DispatchServer().push(FirebaseMessaging.getInstance().getToken().getResult(),
                Map.of("type", "chat", "service_id", "501", "message", "Ya bajo", "date", "10:15:00"));
        // the receiver brings Chat back to the front: a device pauses it, gives it the intent, resumes it
        controller.pause().newIntent(shadowOf(controller.get()).getNextStartedActivity()).resume();

        TextView bubble = (TextView) ((LinearLayout) controller.get().findViewById(R.id.chatMessages)).getChildAt(0);
        assertEquals("Ya bajo", bubble.getText().toString());
        // A received message is aligned to the left, and because the chat is open no notification
        // is posted.
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity);
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aQuickMessageFillsTheInputAndAnEmptyOneIsNotSent() {
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        Spinner quick = chat.findViewById(R.id.quickMessageSpinner);
        // Selecting position 1 fills the input through the spinner's listener, which runs only
        // once the main looper is idled.
        quick.setSelection(1);
        shadowOf(chat.getMainLooper()).idle();
        assertEquals(quick.getItemAtPosition(1).toString(), ((EditText) chat.findViewById(R.id.messageInput)).getText().toString());

        ((EditText) chat.findViewById(R.id.messageInput)).setText("");
        chat.findViewById(R.id.sendButton).performClick();
        // An empty input shows only the emptyMessage toast and writes nothing to the database.
        assertEquals(chat.getString(R.string.emptyMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseReference.VALUES.size());
    }
}
