/*
 * Shows a screen where the user registers a bank account or links the entity named MERCADOPAGO,
 * and lists the accounts already saved. onCreate sets up the helpers, binds the views and wires
 * the listeners, then starts two GET requests. One request fills the entity spinner and the
 * entities list. The other rebuilds the account list and stores it as JSON strings under
 * "accounts_array" and "accounts_ids". Saving either posts the form through createBankAccount, or,
 * when the spinner listener has set mercadoPagoSelected, opens a WebView dialog whose returns to
 * the payment host go to sendLinkRequest. Both success paths clear the inputs and call
 * fetchBankAccounts again.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters.BankAccountAdapter;
import app.model.AccountBank;
import app.model.AppConfig;
import app.model.AppHelper;
import model.FinancialEntity;
import app.net.ApiClient;
import com.dormelor.citytaxit.R;
import app.res.StringIds;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAccount extends AppCompatActivity {

    //DECLARACION DE OBJETOS PARA EL LAYOUT
    private Spinner documentTypeSpinner, accountTypeSpinner, entitySpinner;
    private TextInputEditText holderDocumentInput, accountNumberInput, confirmNumberInput;
    private TextInputLayout numberInputLayout, confirmInputLayout;
    private LinearLayout noAccountsLayout, accountsLayout, newAccountLayout, extraFieldsLayout;
    private ScrollView formScroll;
    private RecyclerView accountsList;

    private Button saveButton;
    private WebView webView;

    //ADAPTER
    private BankAccountAdapter accountsAdapter;
    /**
     * Holds AccountBank items. Each fetchBankAccounts response replaces it with a new list, and
     * the adapter is then rebuilt over that list.
     */
    private ArrayList accounts;
    /**
     * Holds FinancialEntity items in response order. It is created once in initServices and only
     * ever appended to, so findEntityId searches whatever every earlier entities response added.
     */
    private ArrayList entities;

    //OTROS OBJETOS
    private Context context;
    private AppHelper helper;
    private ApiClient requester;
    private ProgressDialog progressDialog;
    /**
     * Written only by setExtraFieldsVisible and read by the save button. It decides whether saving
     * posts the typed form or opens the linking dialog.
     */
    private boolean mercadoPagoSelected = false;

    //METODOS
    private void fetchBankAccounts() {

        String urlRequest = "/bank-accounts";

        // The endpoint is the payment base URL from the helper plus the path. createBankAccount
        // uses the same endpoint for its POST.
        String BANK_ACOUNTS_URL = helper.getPaymentUrl(context) + urlRequest;
        Response.Listener res = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                try {

                    JSONArray cuentas = new JSONArray(response);
                    // A fresh list is built for every response, so a reload replaces the earlier
                    // list instead of adding to it.
                    accounts = new ArrayList<AccountBank>();
                    // entityNames holds entity names and savedAccounts holds per-account objects,
                    // both in the same order as accounts.
                    JSONArray entityNames = new JSONArray();
                    // The JSON arrays are built alongside accounts so that index i in each of them
                    // describes the same account.
                    JSONArray savedAccounts = new JSONArray();

                    for (int i = 0; i < cuentas.length(); i++) {

                        JSONObject savedAccount = new JSONObject();
                        JSONObject cuenta_obj = cuentas.getJSONObject(i);
                        JSONObject entidad_obj = cuenta_obj.getJSONObject("financial_entity");

                        AccountBank accountBank = new AccountBank(
                                cuenta_obj.getString("id"),
                                cuenta_obj.getString("account_number"),
                                cuenta_obj.getString("account_type"),
                                entidad_obj.getString("name"),
                                cuenta_obj.getString("financial_entity_id"));
                        accounts.add(accountBank);
                        // The stored object keeps the raw id, type and number strings exactly as
                        // the server sent them.
                        savedAccount.put("entity_id", cuenta_obj.getString("financial_entity_id"));
                        savedAccount.put("type", cuenta_obj.getString("account_type"));
                        savedAccount.put("number", cuenta_obj.getString("account_number"));

                        //BANCOLOMBIA se guarda como BANCOLOMBIA_QR
                        if (entidad_obj.getString("name").equals("BANCOLOMBIA")) {
                            entityNames.put("BANCOLOMBIA_QR");
                            savedAccount.put("name", "BANCOLOMBIA_QR");
                        } else {
                            // Only entityNames gets the upper-cased name, while savedAccount keeps
                            // the original case. A name "Abc" is stored as "ABC" in the first and
                            // as "Abc" in the second.
                            entityNames.put(entidad_obj.getString("name").toUpperCase());
                            savedAccount.put("name", entidad_obj.getString("name"));
                        }

                        savedAccounts.put(savedAccount);
                    }

                    // This step is reached only if every entry parsed. A missing field throws, the
                    // empty catch swallows the exception, and neither the visible list nor the
                    // stored values change.
                    showAccountsAdapter();
                    // Both values are stored as JSON text, so readers must parse them back with
                    // the same index-to-account pairing.
                    helper.persistValue(context, "accounts_array", entityNames.toString());
                    helper.persistValue(context, "accounts_ids", savedAccounts.toString());

                } catch (Exception ignored) {

                }
            }
        };

        // Network errors are ignored here, so the list and the stored values keep whatever the
        // last successful response left.
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        //peticion backend
        requester.get(BANK_ACOUNTS_URL, helper.buildHeaders(context), res, error);
    }

    private void fetchFinancialEntities() {

        String urlRequest = "/financial-entities";

        String BANK_ENTITIES_URL = helper.getPaymentUrl(context) + urlRequest;

        Response.Listener res = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                try {

                    JSONArray array = new JSONArray(response);
                    // Names go into a plain array at the same index as the entity appended to
                    // entities, so spinner position i matches the i-th entity of this response.
                    String[] entidades = new String[array.length()];

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject objeto = array.getJSONObject(i);
                        FinancialEntity financialEntity = new FinancialEntity(objeto.getString("id"), objeto.getString("name"), objeto.getString("country_id"));
                        entities.add(financialEntity);
                        entidades[i] = objeto.getString("name");
                    }

                    // The spinner is filled only after the whole array parsed. A bad entry leaves
                    // the spinner empty, although the entities before it were already added to
                    // entities.
                    populateEntitySpinner(entidades);

                } catch (Exception ignored) {

                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        //peticion backend
        requester.get(BANK_ENTITIES_URL, helper.buildHeaders(context), res, error);
    }

    /**
     * Does a linear scan and returns the id of the first entity whose name matches exactly. It
     * returns "" when nothing matches, for example when the entities request has not answered yet.
     */
    private String findEntityId(String name) {
        for (int i = 0; i < entities.size(); i++) {
            if (((FinancialEntity) entities.get(i)).getName().equals(name)) {
                return ((FinancialEntity) entities.get(i)).getId();
            }
        }
        return "";
    }

    /**
     * Takes the redirect URL caught by BankLinkWebViewClient, sends it as an authenticated GET,
     * and closes the linking dialog whatever the outcome.
     */
    private void sendLinkRequest(String url, Dialog dialog) {

        showProgress();

        Response.Listener res = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                dismissProgress();
                dialog.dismiss();
                helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.account_saved_message), getString(StringIds.accept_button), context);
                accountNumberInput.setText("");
                confirmNumberInput.setText("");
                // On success the form is reset and the account list is fetched again, so a newly
                // linked account shows up.
                fetchBankAccounts();
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgress();
                dialog.dismiss();

                try {

                    // The error's message text is parsed as a JSON object. If that fails or the
                    // object has no "message" key, the generic notice below is shown instead.
                    JSONObject object = new JSONObject(helper.unwrapResponse(error).getMessage());

                    helper.showSimpleDialog(getString(StringIds.dialog_title), object.getString("message"), getString(StringIds.accept_button), context);

                } catch (Exception e) {
                    helper.showNotice(context);
                }
            }
        };

        //peticion backend
        requester.get(url, helper.buildHeaders(context), res, error);
    }

    /**
     * Keeps the linking dialog so that a caught redirect can close it once the backend has
     * answered.
     */
    private class BankLinkWebViewClient extends WebViewClient {

        private Dialog dialog;

        public BankLinkWebViewClient(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation is caught only when its URL starts with the payment base URL followed
            // by "/". With a base P, a load of P + "/done" goes to sendLinkRequest and returns
            // true, so the WebView does not load it. Any other URL returns false and loads
            // normally.
            if (url.startsWith(helper.getPaymentUrl(context) + "/")) {
                sendLinkRequest(url, dialog);
                return true;
            }

            return false;
        }
    }

    //ENLASAMIENTO DE VISTAS
    private void bindViews() {

        documentTypeSpinner = findViewById(R.id.type_document_spinner);
        accountTypeSpinner = findViewById(R.id.type_account_spinner);
        entitySpinner = findViewById(R.id.bank_entity_spinner);
        holderDocumentInput = findViewById(R.id.document_number_input);
        accountNumberInput = findViewById(R.id.account_number_input);
        confirmNumberInput = findViewById(R.id.confirm_number_input);
        saveButton = findViewById(R.id.save_account_button);
        noAccountsLayout = findViewById(R.id.no_accounts_layout);
        formScroll = findViewById(R.id.form_layout);
        accountsLayout = findViewById(R.id.accounts_layout);
        newAccountLayout = findViewById(R.id.new_account_layout);
        accountsList = findViewById(R.id.bank_accounts_list);
        extraFieldsLayout = findViewById(R.id.extra_fields_layout);
        numberInputLayout = findViewById(R.id.account_number_input_layout);
        confirmInputLayout = findViewById(R.id.confirm_number_input_layout);

        //estableciendo numero de documento
        holderDocumentInput.setText(helper.getPreference(context, "cedula"));
        // The document field only displays the stored value. createBankAccount reads the
        // preference again instead of this field.
        holderDocumentInput.setEnabled(false);

        //permitiendo tamaño de list fijo
        accountsList.setHasFixedSize(true);

        //configurando layoutmanager de la lista
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        accountsList.setLayoutManager(layoutManager);
    }

    /**
     * Builds a new adapter over the current accounts list each time, instead of updating the
     * existing one.
     */
    private void showAccountsAdapter() {

        //inicializando adapter y enlazando la recycler de cuentas
        accountsAdapter = new BankAccountAdapter(accounts, context);
        accountsList.setAdapter(accountsAdapter);
    }

    //CARGA INICIAL Y ESCUCHADORES
    private void initServices() {

        // Must run before bindViews, which already uses helper and context.
        context = this;
        helper = new AppHelper();
        requester = new ApiClient(context);
        // Created here so that fetchFinancialEntities can append to it as soon as its response
        // arrives.
        entities = new ArrayList<FinancialEntity>();
    }

    /**
     * Opens a dialog that cannot be cancelled, so it closes only through the exit button or when
     * sendLinkRequest finishes.
     */
    private void showBankLinkDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.big_window_dialog);

        //REFERENCIANDO VISTAS DE DIALOGO
        Button exit = dialog.findViewById(R.id.big_window_exit_button);
        // The WebView is kept in a field, and each new dialog replaces the previous one.
        webView = dialog.findViewById(R.id.big_window_webview);

        //estableciendo opciones de webview
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // JavaScript is enabled so that the authorization page loaded below can run its scripts.
        webSettings.setJavaScriptEnabled(true);

        //enviando y gestionando webview
        webView.setWebViewClient(new BankLinkWebViewClient(dialog));
        webView.loadUrl(AppConfig.buildMercadoPagoAuthUrl(context));

        dialog.setCancelable(false);
        dialog.show();

        //dando listener a exit boton
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void setListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!mercadoPagoSelected) {


                    // The checks run in order: if either field is empty, an empty-fields toast
                    // appears; if they differ, for example "123" against "124", a mismatch toast
                    // appears; only equal, non-empty numbers are posted.
                    if (accountNumberInput.getText().toString().isEmpty()
                            || confirmNumberInput.getText().toString().isEmpty()) {

                        helper.showToast(getString(StringIds.empty_fields_message), context);

                    } else if (!accountNumberInput.getText().toString().equals(confirmNumberInput.getText().toString())) {

                        helper.showToast(getString(StringIds.account_numbers_mismatch), context);

                    } else {

                        createBankAccount(accountNumberInput.getText().toString());
                    }
                } else {


                    // When the linking entity is selected, the number fields are hidden and no
                    // validation runs; the dialog opens directly.
                    showBankLinkDialog();
                }
            }
        });

        // Tapping the new-account area shows the form, and tapping the accounts area hides it
        // again.
        newAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFormVisible(true);
            }
        });

        accountsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFormVisible(false);
            }
        });

        entitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The selected text must equal "MERCADOPAGO" exactly. A match hides the number
                // fields and sets mercadoPagoSelected; any other entity shows the fields and
                // clears the flag.
                if (entitySpinner.getSelectedItem().toString().equals("MERCADOPAGO")) {
                    setExtraFieldsVisible(false);

                } else {

                    setExtraFieldsVisible(true);

                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
                // With no selection the fields are shown and the flag is cleared, so saving goes
                // through the typed-form path.
                setExtraFieldsVisible(true);
            }

        });
    }

    /**
     * Posts a new account built from the current spinner selections, the stored document number
     * and the given number. On success it clears the inputs and reloads the list.
     */
    private void createBankAccount(String account) {

        showProgress();

        String urlRequest = "/bank-accounts";

        String BANK_ACOUNTS_URL = helper.getPaymentUrl(context) + urlRequest;

        Map<String, String> body = new HashMap<String, String>();

        // The account type is sent upper-cased from the spinner's display text.
        body.put("account_type", accountTypeSpinner.getSelectedItem().toString().toUpperCase());
        // The entity id is looked up by the selected name. If entities has no matching name, "" is
        // sent.
        body.put("financial_entity_id", findEntityId(String.valueOf(entitySpinner.getSelectedItem())));
        body.put("document_type", documentTypeCode(documentTypeSpinner.getSelectedItem().toString()));
        body.put("holder_document", helper.getPreference(context, "cedula"));
        body.put("account_number", account);

        Response.Listener res = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                dismissProgress();
                helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.account_saved_message), getString(StringIds.accept_button), context);
                accountNumberInput.setText("");
                confirmNumberInput.setText("");
                fetchBankAccounts();
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgress();
                // Unlike sendLinkRequest, this error path always shows a fixed message and does
                // not read the server's reply.
                helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.account_save_error), getString(StringIds.accept_button), context);
            }
        };

        //peticion backend
        requester.post(BANK_ACOUNTS_URL, body, helper.buildHeaders(context), res, error);
    }

    /**
     * The display names come from the entities response in order, so a spinner position can be
     * matched back to a name through findEntityId.
     */
    private void populateEntitySpinner(String[] entidades) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, entidades);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        entitySpinner.setAdapter(adapter);
    }

    //METODOS DE APOYO
    private void setExtraFieldsVisible(boolean visible) {

        // The flag is always the inverse of visible: hiding the fields means MercadoPago is
        // selected.
        mercadoPagoSelected = !visible;

        if (visible) {
            numberInputLayout.setVisibility(View.VISIBLE);
            confirmInputLayout.setVisibility(View.VISIBLE);
            extraFieldsLayout.setVisibility(View.VISIBLE);
        } else {
            numberInputLayout.setVisibility(View.GONE);
            confirmInputLayout.setVisibility(View.GONE);
            extraFieldsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The empty-state layout and the form scroll are always shown opposite to each other.
     */
    private void setFormVisible(boolean visible) {

        if (visible) {

            noAccountsLayout.setVisibility(View.GONE);
            formScroll.setVisibility(View.VISIBLE);
        } else {

            noAccountsLayout.setVisibility(View.VISIBLE);
            formScroll.setVisibility(View.GONE);
        }
    }

    /**
     * The empty catch covers a progress dialog that was never created or can no longer be
     * dismissed.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns a localized document-type label into its code by comparing it with four string
     * resources. The label matching document_type_ce gives "CE", and any label that matches none
     * of them is returned unchanged.
     */
    public String documentTypeCode(String doc) {

        if (doc.equals(context.getResources().getString(StringIds.document_type_cc))) {
            return "CC";
        } else if (doc.equals(context.getResources().getString(StringIds.document_type_ce))) {
            return "CE";
        } else if (doc.equals(context.getResources().getString(StringIds.document_type_ti))) {
            return "TI";
        } else if (doc.equals(context.getResources().getString(StringIds.document_type_pp))) {
            return "PP";
        }

        return doc;

    }

    public void showProgress() {
        // The last two arguments make the dialog indeterminate and not cancellable, so it stays
        // until dismissProgress runs.
        progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.loading_title),
                getResources().getString(StringIds.loading_message), true,
                false);
    }

    // ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_account);
        //ENLAZANDO VISTAS
        initServices();
        bindViews();
        setListeners();

        //INVOCANDO SERVICIOS INICIALES
        fetchFinancialEntities();
        fetchBankAccounts();
        // The form starts visible and the empty-state layout starts hidden.
        setFormVisible(true);

    }
}
