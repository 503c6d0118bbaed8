/*
 * Lets a driver fill in birthday, blood type, study level, address and three insurance fields,
 * then sends them all to the server in one PUT request. onCreate sets up the context and helper,
 * binds the views, and then wires the birthday row to a date dialog and the save button to a
 * check-then-send step. The date dialog writes a year-month-day string into the birthday label,
 * and that text later becomes the birthday parameter unchanged. Sending shows a blocking progress
 * dialog, which both the success and the error callbacks dismiss.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import com.dormelor.citytaxit.R;

import app.model.AppHelper;

import app.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class EditProfile extends AppCompatActivity {

    private Context context;
    private AppHelper session;
    private ProgressDialog progressDialog;
    /**
     * Chooses which of the two pickers the OK handler reads. showDatePickerDialog sets it to true
     * each time the dialog opens.
     */
    private boolean firstPickerActive = false;
    private TextView birthdayTV;
    private TextInputEditText direccionInput;
    private TextInputEditText epsInput;
    private TextInputEditText arlInput;
    private TextInputEditText pensionInput;
    private Spinner rhSpinner;
    private Spinner nivelEstudioSpinner;
    private LinearLayout cumpleañosLayout;
    private LinearLayout contentLayout;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        // This must run before bindEvents, because the listeners, showProgress and the request
        // code all read context and session.
        setHelpersState();
        bindViews();
        bindEvents();
    }

    private void bindViews() {
        birthdayTV = findViewById(R.id.birthday_TV);
        direccionInput = findViewById(R.id.direccion_input);
        epsInput = findViewById(R.id.EPS_input);
        arlInput = findViewById(R.id.ARL_input);
        pensionInput = findViewById(R.id.pension_input);
        rhSpinner = findViewById(R.id.rh_GS);
        nivelEstudioSpinner = findViewById(R.id.nivel_estudio_SP);
        cumpleañosLayout = findViewById(R.id.birthday_LL);
        contentLayout = findViewById(R.id.setting_content_LL);
        saveButton = findViewById(R.id.setting_save_BT);
    }

    private void setHelpersState() {
        context = this;
        session = new AppHelper();
    }

    private void showProgress() {
        // The dialog is indeterminate and cannot be cancelled, so the user cannot close it. Each
        // request callback therefore has to call dismissProgress.
        progressDialog = ProgressDialog.show(context, getString(R.string.espere), getString(R.string.cargando), true, false);
    }

    private void bindEvents() {
        cumpleañosLayout.setOnClickListener(v -> showDatePickerDialog());
        saveButton.setOnClickListener(v -> {
            // Only the birthday label and the four text inputs are checked. The two spinner values
            // are sent as currently selected.
            if (allFieldsFilled()) {
                performPutDriverData();
            } else {
                session.showToast(getString(R.string.ingrese_datos), this.context);
            }
        });
    }

    private void showDatePickerDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_birthday_picker);
        final DatePicker firstDatePicker = dialog.findViewById(R.id.datePickerFirst);
        final DatePicker secondDatePicker = dialog.findViewById(R.id.datePickerSecond);
        // Latest selectable birth date: 18 years (of 365 days) before now
        long minDate = System.currentTimeMillis() - (567648000L * 1000);

        // The L suffix keeps the product in long, because 567648000 * 1000 does not fit in an int.
        // Both pickers get the same latest allowed date.
        firstDatePicker.setMaxDate(minDate);
        secondDatePicker.setMaxDate(minDate);

        // Only the first picker is shown; the second one stays hidden.
        secondDatePicker.setVisibility(View.GONE);
        firstPickerActive = true;

        // The back key and touches outside cannot close the dialog, so it closes only through the
        // OK or Cancel buttons.
        dialog.setCancelable(false);
        dialog.show();
        Button okButton = dialog.findViewById(R.id.dialog_dp_ok);
        Button cancelButton = dialog.findViewById(R.id.dialog_dp_cancel);
        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            String monthOfYear = "";
            String dayOfMonth = "";
            String yearNumberString = "";
            if (firstPickerActive) {
                // getMonth is zero-based, hence the +1, and values below 10 get a leading zero.
                // For March 7, 1990, the month is 2+1=3, giving "03", the day gives "07" and the
                // year gives "1990".
                monthOfYear = "" + (((firstDatePicker.getMonth() + 1) < 10) ? "0" : "")
                        + (firstDatePicker.getMonth() + 1);
                dayOfMonth = "" + ((firstDatePicker.getDayOfMonth() < 10) ? "0" : "")
                        + (firstDatePicker.getDayOfMonth());
                yearNumberString = "" + firstDatePicker.getYear();
            } else {
                monthOfYear = "" + (((secondDatePicker.getMonth() + 1) < 10) ? "0" : "")
                        + (secondDatePicker.getMonth() + 1);
                dayOfMonth = "" + ((secondDatePicker.getDayOfMonth() < 10) ? "0" : "")
                        + (secondDatePicker.getDayOfMonth());
                yearNumberString = "" + secondDatePicker.getYear();
            }

            // For the example above this gives "1990-03-07", the exact text sent later as the
            // birthday parameter.
            String date = yearNumberString + "-" + monthOfYear + "-" + dayOfMonth;
            birthdayTV.setText(date);
        });

        cancelButton.setOnClickListener(v -> {
            // Cancel leaves the birthday label as it was.
            dialog.dismiss();
        });
    }

    private void dismissProgress() {
        try {
            // Any exception from dismiss is ignored, including a null dialog when showProgress has
            // not run.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Builds form parameters from the current view state, plus headers that carry the stored
     * session token, then issues a PUT to the payment base URL with "/driver" appended. The
     * progress dialog stays up until one of the two callbacks runs.
     */
    private void performPutDriverData() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("birthday", birthdayTV.getText().toString());
        params.put("rh", rhSpinner.getSelectedItem().toString());
        // The spinner's displayed label is turned into the server's code by getStudyLevel.
        params.put("level_of_study", getStudyLevel(nivelEstudioSpinner.getSelectedItem().toString()));
        params.put("address", direccionInput.getText().toString());
        params.put("eps", epsInput.getText().toString());
        params.put("arl", arlInput.getText().toString());
        params.put("pension", pensionInput.getText().toString());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        // The token comes from the "token" preference that session keeps.
        headers.put("x-citytaxi-token", session.getPreference(context, "token"));

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                dismissProgress();
                // Any successful response shows the same fixed toast; the body is not read.
                session.showToast("SUCCESS", context);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                session.showSimpleDialog(getString(R.string.error_title), getString(R.string.error_message), getString(R.string.ok), context);
            }
        };
        ApiClient client = new ApiClient(context);
        client.put(session.getPaymentUrl(context) + "/driver", params, headers, responseListener, errorListener);
    }

    /**
     * Compares the spinner's current item against the localized label resources and returns the
     * matching code. For example, the label from R.string.superior maps to "TECNICO" and the one
     * from R.string.universitario maps to "PREGRADO". If no label matches, the passed text is
     * returned unchanged.
     */
    private String getStudyLevel(String spinnerSelection) {
        if (nivelEstudioSpinner.getSelectedItem().toString().equals(context.getResources().getString(R.string.primaria))) {
            return "PRIMARIA";
        } else if (nivelEstudioSpinner.getSelectedItem().toString().equals(context.getResources().getString(R.string.secundaria))) {
            return "SECUNDARIA";
        } else if (nivelEstudioSpinner.getSelectedItem().toString().equals(context.getResources().getString(R.string.superior))) {
            return "TECNICO";
        } else if (nivelEstudioSpinner.getSelectedItem().toString().equals(context.getResources().getString(R.string.tecnologo))) {
            return "TECNOLOGO";
        } else if (nivelEstudioSpinner.getSelectedItem().toString().equals(context.getResources().getString(R.string.universitario))) {
            return "PREGRADO";
        } else if (nivelEstudioSpinner.getSelectedItem().toString().equals(context.getResources().getString(R.string.postgrado))) {
            return "POSGRADO";
        }
        return spinnerSelection;
    }

    /**
     * Returns true only when the birthday label and the address, EPS, ARL and pension inputs are
     * all non-empty.
     */
    private boolean allFieldsFilled() {
        if (!birthdayTV.getText().toString().isEmpty()
                && !direccionInput.getText().toString().isEmpty()
                && !epsInput.getText().toString().isEmpty()
                && !arlInput.getText().toString().isEmpty()
                && !pensionInput.getText().toString().isEmpty()) {
            return true;
        }
        return false;
    }
}
