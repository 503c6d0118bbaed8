/*
 * Seeds the same two entries into MoneyEndpoints.electronicPayments and servicePayments, which
 * back CreditCardPayments and ServicePayments. The first entry is a credit of 20000 and the second
 * a debit of -4500 with a service value. The row helper renders one adapter row and reads its
 * value, debit, balance and note views, so each expected string shows which views an entry fills.
 * Further tests cover the plan_required dialog that leads to Principal and the WhatsApp support
 * link for a domain.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.AppConfig;
import backend.DispatchServer;
import backend.MoneyEndpoints;

/** CreditCardPayments and ServicePayments: the two payment histories over PurchaseArrayAdapter. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardPaymentsTest {
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = Money.start();
        // Both histories get identical entries, so the second row reads the same on both screens.
        for (java.util.List<JSONObject> history : java.util.Arrays.asList(MoneyEndpoints.electronicPayments, MoneyEndpoints.servicePayments)) {
            history.add(new JSONObject().put("id", "1").put("transaction_value", "20000").put("description", "Recarga")
                    .put("created_at", "2026-12-01"));
            history.add(new JSONObject().put("id", "2").put("transaction_value", "-4500").put("description", "Servicio 88")
                    .put("created_at", "2026-12-02").put("service_value", "15000"));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Row i of the list: its shown value, balance and note, "-" for a hidden view. */
    private static String row(ListView list, int i) {
        // getView with a null convertView inflates a new row, so the list needs no layout pass.
        View row = list.getAdapter().getView(i, null, list);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.transaction_value, R.id.mobile_transaction_data_text, R.id.mobile_balance_data_text, R.id.note_text}) {
            View view = row.findViewById(id);
            View parent = (View) view.getParent();
            // A field counts as shown only if the view and its direct parent are both visible;
            // otherwise "-" is written. Every field ends with "|".
            shown.append(view.getVisibility() == View.VISIBLE && parent.getVisibility() == View.VISIBLE
                    ? Money.text(row, id) : "-").append('|');
        }
        return shown.toString();
    }

    @Test
    public void showsTheElectronicHistoryAndBalance() {
        CreditCardPayments screen = Robolectric.buildActivity(CreditCardPayments.class).setup().get();
        // The balance is the running sum, 20000 plus -4500 giving 15500, and it is saved under
        // "electronic_balance" once the history has loaded.
        StandIn.until(() -> "15500".equals(StandIn.pref("electronic_balance")));
        ListView list = screen.findViewById(R.id.purchase_history_list);
        // The positive entry fills transaction_value with a "+" sign, and the negative one fills
        // mobile_transaction_data_text; the note appears only for the entry with a service_value.
        assertEquals("+20000|-|Saldo: 20000|-|", row(list, 0));
        assertEquals("-|-4500|Saldo: 15500|Nota: 15000|", row(list, 1));
        assertEquals("15500", Money.text(screen.getWindow().getDecorView(), R.id.txt_electronic_balance));
    }

    @Test
    public void showsTheServiceHistory() {
        ServicePayments screen = Robolectric.buildActivity(ServicePayments.class).setup().get();
        ListView list = screen.findViewById(R.id.payments_list);
        StandIn.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("-|-4500|Saldo: 15500|Nota: 15000|", row(list, 1));
    }

    @Test
    public void withoutAPlanTheDialogLeadsHome() {
        // With electronicPlan false the server reports no plan, and the screen answers with the
        // plan_required alert.
        MoneyEndpoints.electronicPlan = false;
        CreditCardPayments screen = Robolectric.buildActivity(CreditCardPayments.class).setup().get();
        StandIn.until(() -> screen.getString(R.string.plan_required).equals(Money.alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> true);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void supportOpensWhatsAppForTheDomain() {
        Money.set("dominio", "55");
        CreditCardPayments screen = Robolectric.buildActivity(CreditCardPayments.class).setup().get();
        screen.findViewById(R.id.payment_whatsapp).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The phone number comes from AppConfig.getSupportPhone for the stored "dominio" value
        // "55".
        assertEquals("https://api.whatsapp.com/send?phone=" + AppConfig.getSupportPhone("55"), chat.getDataString());
    }
}
