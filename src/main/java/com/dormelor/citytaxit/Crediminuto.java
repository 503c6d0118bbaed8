/*
 * Shows a five-field form (ID number, first name, last name, email and phone), prefilled from
 * stored preferences and the account email. On submit it opens the entered values as a query
 * string on a fixed https address, in whatever app handles that address. Submit needs all five
 * fields to be non-empty and the email to pass the helper's check, and it shows a toast otherwise.
 * Each value is percent-encoded before it joins the URL.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Crediminuto extends AppCompatActivity {
    private app.model.AppHelper helper;
    private Context context;
    private TextInputEditText idField;
    private TextInputEditText firstNameField;
    private TextInputEditText lastNameField;
    private TextInputEditText emailField;
    private Button submitButton;
    private TextInputEditText phoneField;

    /**
     * Uses form encoding: spaces become "+" and non-ASCII letters become UTF-8 percent escapes, so
     * "Ana María" becomes "Ana+Mar%C3%ADa". The raw value comes back only if UTF-8 were
     * unsupported, and the Java platform requires UTF-8 support.
     */
    private String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void bindViews() {
        idField = findViewById(ResourceIds.cedulaInput);
        firstNameField = findViewById(ResourceIds.firstNameInput);
        lastNameField = findViewById(ResourceIds.lastNameInput);
        emailField = findViewById(ResourceIds.emailInput);
        phoneField = findViewById(ResourceIds.phoneInput);
        submitButton = findViewById(ResourceIds.submitButton);
    }

    private void initialize() {
        context = this;
        helper = new app.model.AppHelper();
    }

    private void setupSubmit() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields holding only spaces count as filled. The emptiness check runs before the
                // email check, so a blank form reports the required-fields message first.
                if (!idField.getText().toString().isEmpty() && !firstNameField.getText().toString().isEmpty() && !lastNameField.getText().toString().isEmpty() && !emailField.getText().toString().isEmpty() && !phoneField.getText().toString().isEmpty()) {
                    if (helper.isValidEmail(emailField.getText().toString())) {
                        String id = urlEncode(idField.getText().toString());
                        String firstName = urlEncode(firstNameField.getText().toString());
                        String lastName = urlEncode(lastNameField.getText().toString());
                        String email = urlEncode(emailField.getText().toString());
                        // Every value, the phone number included, is encoded, so characters such
                        // as "&" or spaces cannot break the query string.
                        openBrowser("https://crediminuto.com.co/PARTNER_ID?partner=PARTNER_ID&cedula=" + id + "&nombre=" + firstName + "&apellido=" + lastName + "&email=" + email + "&celular=" + urlEncode(phoneField.getText().toString()));
                    } else {
                        helper.showToast(getString(StringIds.invalidEmail), context);
                    }
                } else {
                    helper.showToast(getString(StringIds.requiredFields), context);
                }
            }
        });
    }

    private void openBrowser(String url) {
        // ACTION_VIEW with an https URI lets the system choose a browser or another app registered
        // for the address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void prefillFields() {
        // Splits the stored full name on single spaces and uses only the first two parts: "Ana
        // María López" prefills "Ana" and "María". A one-word name leaves the last name empty.
        String[] name = helper.getPreference(context, "nombre").split(" ");
        idField.setText(helper.getPreference(context, "cedula"));
        firstNameField.setText(name[0]);
        lastNameField.setText(name.length > 1 ? name[1] : "");
        // The account email is trimmed, while the other values are set exactly as stored.
        emailField.setText(helper.getAccountEmail(context).trim());
        phoneField.setText(helper.getPreference(context, "telefono"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityCrediminuto);
        initialize();
        bindViews();
        // Needs the views bound and helper created, so it must follow bindViews and initialize.
        prefillFields();
        setupSubmit();
    }
}
