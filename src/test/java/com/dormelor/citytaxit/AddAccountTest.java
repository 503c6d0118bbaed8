/*
 * Runs AddAccount against a DispatchServer from Money.start, seeded with two accounts, and drives
 * the screen through its account list, form and entity spinner. setUp waits until the list has an
 * adapter and the spinner has three entries. The tests cover listing, adding and deleting
 * accounts, and the refusal of empty or unequal numbers before any request. They also cover a save
 * the server refuses after the entity list failed to load, and linking the MERCADOPAGO entity
 * through an authorization redirect caught by the web view client.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.DispatchServer;
import backend.MoneyEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {
    private DispatchServer server;
    private AddAccount screen;

    @Before
    public void setUp() throws Exception {
        server = Money.start();
        // Each row holds an id, an account number, an account type and an entity id. The entity
        // name is looked up in MoneyEndpoints.entities by that entity id.
        for (String[] account : new String[][]{{"1", "1111", "AHORROS", "1"}, {"2", "2222", "CORRIENTE", "2"}}) {
            MoneyEndpoints.accounts.add(new JSONObject().put("id", account[0]).put("account_number", account[1])
                    .put("account_type", account[2]).put("financial_entity_id", account[3])
                    .put("financial_entity", new JSONObject().put("name", MoneyEndpoints.entities.get(account[3]))));
        }
        screen = Robolectric.buildActivity(AddAccount.class).setup().get();
        // Both the accounts and the entities load asynchronously, so setUp waits for the adapter
        // and for three spinner entries.
        StandIn.until(() -> list().getAdapter() != null && ((Spinner) screen.findViewById(R.id.bank_entity_spinner)).getCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.bank_accounts_list);
    }

    /** The account numbers the list shows, after opening it. */
    private String shown() {
        // Tapping accounts_layout opens the list, and Money.layout lays it out so its rows exist.
        screen.findViewById(R.id.accounts_layout).performClick();
        Money.layout(screen);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++) {
            numbers.append(Money.text(list().getChildAt(i), R.id.txt_account_number)).append(' ');
        }
        // Numbers are joined by spaces, and trim drops the trailing one, giving "1111 2222" for
        // the seed.
        return numbers.toString().trim();
    }

    private void type(String number, String confirm) {
        ((TextView) screen.findViewById(R.id.account_number_input)).setText(number);
        ((TextView) screen.findViewById(R.id.confirm_number_input)).setText(confirm);
        screen.findViewById(R.id.save_account_button).performClick();
    }

    @Test
    public void listsAddsAndDeletesAccounts() {
        assertEquals("1111 2222", shown());
        // The accounts_array preference stores, as a JSON array, the entity names of the seeded
        // accounts' entities 1 and 2.
        assertEquals("[\"BANCOLOMBIA_QR\",\"DAVIVIENDA\"]", StandIn.pref("accounts_array"));

        screen.findViewById(R.id.new_account_layout).performClick();
        ((Spinner) screen.findViewById(R.id.bank_entity_spinner)).setSelection(1);
        type("333444", "333444");
        // The test waits until both the server and the list hold three accounts.
        StandIn.until(() -> MoneyEndpoints.accounts.size() == 3 && list().getAdapter().getItemCount() == 3);
        JSONObject added = MoneyEndpoints.accounts.get(2);
        assertEquals("333444 DAVIVIENDA AHORROS", added.optString("account_number") + " "
                + added.optJSONObject("financial_entity").optString("name") + " " + added.optString("account_type"));
        assertEquals(screen.getString(R.string.account_saved_message), Money.alert());

        assertEquals("1111 2222 333444", shown());
        // Tapping the first row and confirming deletes account 1111 on the server and in the list.
        list().getChildAt(0).performClick();
        Money.clickInDialog(screen.getString(R.string.btn_confirm));
        StandIn.until(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(2, MoneyEndpoints.accounts.size());
        assertEquals("2222 333444", shown());
    }

    @Test
    public void emptyOrDifferentNumbersAreNotSent() {
        // Empty fields are refused with a toast.
        type("", "");
        assertEquals(screen.getString(R.string.empty_fields_message), ShadowToast.getTextOfLatestToast());
        // Numbers that differ are refused with a different toast.
        type("123", "124");
        assertEquals(screen.getString(R.string.account_numbers_mismatch), ShadowToast.getTextOfLatestToast());
        // An always-true wait, after which the server still holds only the two seeded accounts, so
        // neither attempt reached it.
        StandIn.until(() -> true);
        assertEquals(2, MoneyEndpoints.accounts.size());
    }

    @Test
    public void savingWithoutTheEntityListIsRefusedByTheServer() {
        // The entity list now answers 500, and the screen is built again so that its load fails.
        server.on("GET /financial-entities", call -> { call.status = 500; return new JSONObject(); });
        screen = Robolectric.buildActivity(AddAccount.class).setup().get();
        StandIn.until(() -> list().getAdapter() != null);
        type("333444", "333444");
        // Without the entity list, saving ends in the save-error alert and no account is added.
        StandIn.until(() -> screen.getString(R.string.account_save_error).equals(Money.alert()));
        assertEquals(2, MoneyEndpoints.accounts.size());
    }

    @Test
    public void mercadoPagoIsLinkedThroughTheAuthorizationRedirect() {
        ((Spinner) screen.findViewById(R.id.bank_entity_spinner)).setSelection(2);
        Money.layout(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.account_number_input_layout).getVisibility());
        screen.findViewById(R.id.save_account_button).performClick();
        // Saving opens a dialog whose web view loads the authorization page.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.big_window_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://auth.mercadopago.com.co/authorization?"));
        // The login page is not overridden, so it stays inside the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://auth.mercadopago.com.co/login"));
        // A URL that only carries the server's base URL in its query is not treated as the
        // redirect either.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://otro.example/?r=" + server.baseUrl() + "/x"));
        String redirect = server.baseUrl() + "/mercadopago/authorization?code=ok-1&state=1020304050";
        // The redirect to the server's authorization path returns true, meaning the client takes
        // it over. The account is then added with that entity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        StandIn.until(() -> list().getAdapter().getItemCount() == 3);
        assertEquals("MERCADOPAGO", MoneyEndpoints.accounts.get(2).optJSONObject("financial_entity").optString("name"));
        assertEquals(screen.getString(R.string.account_saved_message), Money.alert());
    }
}
