/*
 * Exercises the EnterpriseChat screen: sending a message to the company, reopening to see the
 * history, opening a pushed company reply from its notification, and refusing empty or failed
 * sends. Each test starts a DispatchServer and stores a matching token and the driver's cedula in
 * the app's values. Sent messages are checked in ProfileEndpoints.companyInbox, in the messages
 * AppHelper stores for that cedula, and in the children of messages_LL.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Map;

import app.model.AppHelper;
import app.model.ChatMessage;
import backend.DispatchServer;
import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseChatTest {
    /**
     * Key of the server driver, of the companyInbox entry and of the locally stored messages.
     */
    private static final String CEDULA = "1020304050";
    private DispatchServer server;
    /**
     * The application context, used both to store values and to read stored messages.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        server.drivers.get(CEDULA).token = "tok-chat";
        new AppHelper().persistValue(context, "token", "tok-chat");
        new AppHelper().persistValue(context, "cedula", CEDULA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static EnterpriseChat open() {
        return Robolectric.buildActivity(EnterpriseChat.class).setup().get();
    }

    /**
     * Types the text into the input and clicks send.
     */
    private static void send(EnterpriseChat screen, String text) {
        ((EditText) screen.findViewById(R.id.message_input)).setText(text);
        screen.findViewById(R.id.send_message_IB).performClick();
    }

    @Test
    public void aMessageIsSentToTheCompanyStoredAndShownAgainLater() {
        EnterpriseChat screen = open();
        send(screen, "Necesito cambiar de turno");
        LinearLayout messages = screen.findViewById(R.id.messages_LL);
        // After one sent message the layout holds two children; the test waits for them, then
        // checks that the first holds the text.
        StandIn.until(() -> messages.getChildCount() == 2);

        // The server received exactly the one message for this cedula.
        assertEquals(List.of("Necesito cambiar de turno"), ProfileEndpoints.companyInbox.get(CEDULA));
        assertEquals("Necesito cambiar de turno", ((TextView) messages.getChildAt(0)).getText().toString());
        // A sent message clears the input.
        assertEquals("", ((EditText) screen.findViewById(R.id.message_input)).getText().toString());
        List<ChatMessage> stored = new AppHelper().getMessages(context, CEDULA);
        assertEquals(1, stored.size());
        // The stored copy has sender type "1" and today's date as AppHelper formats it.
        assertEquals("1", stored.get(0).getSenderType());
        assertEquals(new AppHelper().getCurrentDate(), stored.get(0).getDate());

        // A fresh screen shows the same two children for the message sent earlier.
        EnterpriseChat again = open();
        LinearLayout history = again.findViewById(R.id.messages_LL);
        assertEquals(2, history.getChildCount());
        assertEquals("Necesito cambiar de turno", ((TextView) history.getChildAt(0)).getText().toString());
    }

    @Test
    public void aCompanyReplyPushedToTheDriverIsShownFromItsNotification() throws Exception {
        // Pushes a company-type data message to this device's messaging token; the app posts a
        // notification whose content intent opens EnterpriseChat.
        server.push(FirebaseMessaging.getInstance().getToken().getResult(),
                Map.of("type", "company", "message", "Turno cambiado", "date", "2026-12-02"));
        Intent opened = shadowOf(shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(EnterpriseChat.class.getName(), opened.getComponent().getClassName());

        // Building the screen with that intent shows the reply as the first bubble, aligned LEFT.
        EnterpriseChat screen = Robolectric.buildActivity(EnterpriseChat.class, opened).setup().get();
        TextView bubble = (TextView) ((LinearLayout) screen.findViewById(R.id.messages_LL)).getChildAt(0);
        assertEquals("Turno cambiado", bubble.getText().toString());
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity);
    }

    @Test
    public void anEmptyMessageIsNotSentAndAFailedOneIsKeptInTheInput() {
        EnterpriseChat screen = open();
        // An empty text is refused with the ingrese_mensaje toast.
        send(screen, "");
        assertEquals(screen.getString(R.string.ingrese_mensaje), ShadowToast.getTextOfLatestToast());

        // A token the server's driver does not hold makes the next send fail.
        new AppHelper().persistValue(context, "token", "caducado");
        send(screen, "Hola");
        // After the error toast, the text stays in the input, and nothing is shown, stored locally
        // or delivered to the inbox.
        StandIn.until(() -> screen.getString(R.string.erro_enviar_mensaje).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Hola", ((EditText) screen.findViewById(R.id.message_input)).getText().toString());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.messages_LL)).getChildCount());
        assertTrue(new AppHelper().getMessages(context, CEDULA).isEmpty());
        assertTrue(ProfileEndpoints.companyInbox.isEmpty());
    }
}
