/*
 * Verifies a phone number in two stages on one screen. First the user picks a country, a number
 * and a WhatsApp or SMS channel, and requestCodeFor asks PhoneVerifier to send a code. On success,
 * showCodeEntry locks those inputs and starts a 60-second countdown that gates resend. verifyCode
 * then submits the typed code with the stored fullPhone, and the confirmation dialog either passes
 * the number to OnlineSignUp or saves it in preferences and PUTs it to /driver. The flags
 * waitingForCode, timerRunning and resendEnabled carry the stage between callbacks and onResume,
 * and each request is wrapped by showProgress and dismissProgress.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.LayoutResourceIds;
import app.res.StringIds;

import app.model.AppHelper;

import app.net.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import verification.PhoneVerifier;

import kotlin.Unit;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ValidatePhone extends AppCompatActivity {

    private Context context;
    private TextView sendPhoneButton;
    private ProgressDialog progressDialog;
    private CountryCodePicker countryPicker;
    private TextInputEditText phoneInput;
    /**
     * Country code with plus followed by the raw national digits. It is set only in onSendClicked
     * and reused by resendCode, verifyCode and the confirmation dialog, so it must be set before
     * any of those run.
     */
    private String fullPhone;
    private Spinner channelSpinner;
    /**
     * Channel handed to PhoneVerifier.sendCode. It starts as "whatsapp", matching spinner index 0,
     * and the spinner listener switches it between "whatsapp" and "sms".
     */
    private String channel = "whatsapp";
    private TextView verifyCodeButton;
    private AppHelper appUtils;
    private ImageView channelIcon;
    private TextView editNumberButton;
    private PhoneVerifier verifier;
    private RelativeLayout codeLayout;
    private Dialog dialog;
    /**
     * Value of the "from" intent extra. The confirmation dialog calls equals on it, so it must be
     * non-null by the time a code is confirmed.
     */
    private String sourceScreen;
    private ApiClient requester;
    private AppCompatEditText codeInput;
    private TextView resendButton;
    private CountDownTimer resendTimer;
    /**
     * The resend countdown runs for 60 one-second ticks.
     */
    private final long codeTimeoutMillis = 60000L;
    private final long tickMillis = 1000L;
    /**
     * False from each timer start until onFinish; resendCode does nothing while it is false.
     */
    private boolean resendEnabled = false;
    /**
     * Set on the first tick, not at start, and cleared in onFinish and cancelTimer. While it is
     * true, startResendTimer returns early, so onResume does not restart a countdown that is
     * already running.
     */
    private boolean timerRunning = false;
    /**
     * True between showCodeEntry and showPhoneEntry, so onResume knows to rebuild the code-entry
     * stage.
     */
    private boolean waitingForCode = false;

    /**
     * Stops the countdown and clears timerRunning so the next showCodeEntry builds a fresh timer.
     * It does nothing before any timer exists and leaves resendEnabled unchanged.
     */
    private void cancelTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            timerRunning = false;
        }
    }

    /**
     * Locks or unlocks the country picker, number field and channel spinner together, so the
     * number and channel cannot change while a code for fullPhone is pending.
     */
    private void setInputsEnabled(Boolean enabled) {
        countryPicker.setEnabled(enabled);
        phoneInput.setEnabled(enabled);
        channelSpinner.setEnabled(enabled);
    }

    private void readSourceExtra() {
        // getStringExtra yields null when the starting intent carries no "from" extra.
        sourceScreen = getIntent().getStringExtra("from");
    }

    private void bindViews() {
        sendPhoneButton = findViewById(ResourceIds.g9);
        countryPicker = findViewById(ResourceIds.j1);
        phoneInput = findViewById(ResourceIds.z5);
        // Links the picker to the number field; getFullNumberWithPlus relies on this link to
        // combine the selected country code with the typed digits.
        countryPicker.registerCarrierNumberEditText(phoneInput);
        channelSpinner = findViewById(ResourceIds.f9);
        channelIcon = findViewById(ResourceIds.E4);
        codeLayout = findViewById(ResourceIds.Y8);
        codeInput = findViewById(ResourceIds.V8);
        resendButton = findViewById(ResourceIds.L6);
        verifyCodeButton = findViewById(ResourceIds.h9);
        editNumberButton = findViewById(ResourceIds.n0);
        // The screen opens in the phone-entry stage; the code panel appears only through
        // showCodeEntry.
        codeLayout.setVisibility(View.GONE);
        // Reformats the code as it is typed; verifyCode strips the inserted spaces again before
        // sending.
        codeInput.addTextChangedListener(new PhoneSpacingWatcher(codeInput));
    }

    /**
     * Returns to the first stage by hiding the code panel, stopping the countdown and unlocking
     * the inputs. fullPhone and the code field keep their contents.
     */
    private void showPhoneEntry() {
        waitingForCode = false;
        sendPhoneButton.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        cancelTimer();
        setInputsEnabled(true);
    }

    private void initHelpers(){
        context = this;
        appUtils = new AppHelper();
        requester = new ApiClient(context);
        verifier = new PhoneVerifier(requester, context);
    }

    /**
     * Builds fullPhone from the picker's code and the raw field text, so "+44" and "12345" give
     * "+4412345". An empty field shows a toast and sends nothing.
     */
    private void onSendClicked(View view) {
        String nationalInput = phoneInput.getText().toString();
        if (!nationalInput.isEmpty()) {
            fullPhone = countryPicker.getSelectedCountryCodeWithPlus() + nationalInput;
            String fullNumberForApi = countryPicker.getFullNumberWithPlus();
            requestCodeFor(fullPhone, fullNumberForApi);
        } else {
            appUtils.showToast(getString(StringIds.z1),context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_validate_phone);
        // Order matters: initHelpers sets the context the spinner adapter uses, and bindViews must
        // fill the view fields before listeners and the spinner are set up on them.
        initHelpers();
        bindViews();
        bindClickListeners();
        readSourceExtra();
        setupChannelSpinner();
    }

    /**
     * Verification succeeded: closes the progress dialog and opens the confirmation dialog for
     * fullPhone. It returns null as the Unit result the verifier's callback type requires.
     */
    private Unit handleSendSuccess(String response) {
        dismissProgress();
        showConfirmedPhoneDialog(fullPhone);
        return null;
    }

    /**
     * Verification failed: closes the progress dialog and turns the error into a toast through
     * showErrorDialog.
     */
    private Unit handleSendError(VolleyError error) {
        dismissProgress();
        showErrorDialog(error);
        return null;
    }

    /**
     * Sends the entered code with its spaces removed, so "1 2 3 4" becomes "1234", together with
     * fullPhone. An empty field shows a toast instead.
     */
    private void verifyCode(View view) {
        if (!codeInput.getText().toString().isEmpty()) {
            String cleanCode = codeInput.getText().toString().replaceAll(" ", "").trim();
            showProgress();
            verifier.verifyCode(cleanCode, fullPhone, response -> handleSendSuccess(response), error -> handleSendError(error));
        } else {
            appUtils.showToast(getString(StringIds.z1), context);
        }
    }

    private void changeNumber(View view) {
        showPhoneEntry();
    }

    /**
     * Requests a new code for the stored fullPhone over the current channel, but only after the
     * countdown has finished; earlier taps are ignored.
     */
    private void resendCode(View view) {
        if (resendEnabled) {
            String fullNumberForApi = countryPicker.getFullNumberWithPlus();
            requestCodeFor(fullPhone, fullNumberForApi);
        }
    }

    /**
     * Success handler for the phone-update PUT; the response body is not used.
     */
    private static void ignoreResult(String response) {
    }

    /**
     * Logs a failed phone update against the same /driver URL that postPhoneUpdate called.
     */
    private void reportUpdateError(VolleyError error) {
        String endpoint = appUtils.getPaymentUrl(context) + "/driver";
        appUtils.logError("Update Phone", error, endpoint, context);
    }

    /**
     * Code sent: closes the progress dialog and switches to code entry. Both the first send and
     * each resend end here, so after a resend the countdown starts again from 60 seconds.
     */
    private Unit onCodeSent(String sourcePhone, String response) {
        dismissProgress();
        onCodeSentUi(sourcePhone);
        return null;
    }

    /**
     * Send failed: closes the progress dialog and shows a generic network-error dialog, leaving
     * the current stage as it was.
     */
    private Unit onCodeError(VolleyError error) {
        dismissProgress();
        showNetworkError();
        return null;
    }

    private void bindClickListeners() {
        sendPhoneButton.setOnClickListener(this::onSendClicked);

        // Maps the chosen label back to a channel by comparing it with the same string resources
        // the adapter was filled with. A label matching neither leaves channel and icon unchanged.
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                if (item.equals(getResources().getString(StringIds.n5))) {
                    channel = "whatsapp";
                    channelIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.q));
                } else if (item.equals(getResources().getString(StringIds.p4))) {
                    channel = "sms";
                    channelIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.m));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        verifyCodeButton.setOnClickListener(this::verifyCode);
        editNumberButton.setOnClickListener(this::changeNumber);
        resendButton.setOnClickListener(this::resendCode);
    }

    /**
     * Reports the validated number as a form-encoded PUT to the payment URL plus /driver, with the
     * phone, the stored account email and the stored token. Success is ignored and failures are
     * only logged, and the activity finishes without waiting for the reply.
     */
    private void postPhoneUpdate(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("email", appUtils.getAccountEmail(context));

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        headers.put("x-citytaxi-token", appUtils.getPreference(context, "token"));

        Response.Listener success = response -> ignoreResult((String) response);
        Response.ErrorListener error = this::reportUpdateError;
        ApiClient client = new ApiClient(context);
        client.put(appUtils.getPaymentUrl(context) + "/driver", params, headers, success, error);
    }

    /**
     * Fills the spinner with the WhatsApp and SMS labels in that order, so index 0 agrees with the
     * initial channel value.
     */
    private void setupChannelSpinner() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(StringIds.n5));
        options.add(getResources().getString(StringIds.p4));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, LayoutResourceIds.spinnerItem, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner.setAdapter(adapter);
        channelSpinner.setSelection(0);
    }

    /**
     * Second stage: hides the send button, shows the code panel, starts the countdown and locks
     * the inputs. It runs again from onResume and after each successful resend.
     */
    private void showCodeEntry() {
        waitingForCode = true;
        sendPhoneButton.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        startResendTimer();
        setInputsEnabled(false);
    }

    /**
     * Returns early while a countdown is ticking. Otherwise it builds a new 60-second timer,
     * disables resend and starts it, so once a countdown has finished, a call from onResume or a
     * resend begins a full new one.
     */
    private void startResendTimer() {
        if (timerRunning) {
            return;
        }
        resendTimer = new CountDownTimer(codeTimeoutMillis, tickMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerRunning = true;
                // Whole seconds left, truncated, so 59400 ms remaining shows 59.
                int seconds = (int) (millisUntilFinished / 1000L);
                resendButton.setText(getString(StringIds.W3, seconds));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button's text and colour change and resend becomes
                // allowed.
                resendButton.setText(getString(StringIds.K3));
                resendButton.setTextColor(ContextCompat.getColor(context, ColorIds.f));
                resendEnabled = true;
                timerRunning = false;
            }
        };
        resendEnabled = false;
        resendTimer.start();
    }

    /**
     * Shows a single-button dialog. Its click dismisses the dialog, hands the number on and
     * finishes this activity on both branches.
     */
    private void showConfirmedPhoneDialog(String phone) {
        dialog = appUtils.showDialogWithButton(
                context,
                getResources().getString(StringIds.d5),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Failures while dismissing are swallowed so the navigation below still
                        // runs.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        // From online sign-up the number goes to OnlineSignUp as the "phone"
                        // extra. Every other caller has it persisted locally and pushed to the
                        // server instead.
                        if (sourceScreen.equals("online_signup")) {
                            Intent next = new Intent(context, OnlineSignUp.class);
                            next.putExtra("phone", phone);
                            startActivity(next);
                        } else {
                            appUtils.persistValue(context, "telefono", phone);
                            // the sign-up screens read the validated number back under these keys
                            appUtils.persistValue(context, "temp", phone);
                            appUtils.persistValue(context, "temp_all", phone);
                            // Records the validation as "<month>-<year>" under a key suffixed with
                            // the stored "cedula" preference, so each stored cedula value gets its
                            // own stamp.
                            String stamp = appUtils.getCurrentMonth() + "-" + appUtils.getCurrentYear();
                            appUtils.persistValue(context,
                                    "phone_validation" + appUtils.getPreference(context, "cedula"),
                                    stamp);
                            postPhoneUpdate(phone);
                        }
                        finish();
                    }
                }
        );
    }

    /**
     * HTTP 400 from the verify call gets its own message. Every other status, or an exception
     * while reading the code, falls back to the generic one.
     */
    private void showErrorDialog(VolleyError error) {
        try {
            int code = appUtils.getErrorCode(error);
            if (code == 400) {
                appUtils.showToast(getResources().getString(StringIds.n1), context);
            } else {
                appUtils.showToast(getResources().getString(StringIds.j1), context);
            }
        } catch (Exception e) {
            appUtils.showToast(getResources().getString(StringIds.j1), context);
        }
    }

    private void showNetworkError() {
        appUtils.showSimpleDialog(
                getString(StringIds.k),
                getString(StringIds.j1),
                getString(StringIds.c),
                context
        );
    }

    private void onCodeSentUi(String phone) {
        showCodeEntry();
    }

    /**
     * Shows the progress dialog and asks PhoneVerifier to send a code over the current channel to
     * sourcePhone; both callbacks dismiss the dialog.
     */
    private void requestCodeFor(String sourcePhone, String apiNumber) {
        showProgress();
        verifier.sendCode(
                channel,
                sourcePhone,
                response -> onCodeSent(sourcePhone, response),
                error -> onCodeError(error)
        );
    }

    // Inserts a space between every character typed into the code field.
    public class PhoneSpacingWatcher implements TextWatcher {
        private final AppCompatEditText editText;
        /**
         * Blocks re-entry while afterTextChanged rewrites the field.
         */
        private boolean isFormatting = false;

        public PhoneSpacingWatcher(AppCompatEditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the nested call that setText below would otherwise trigger.
            if (isFormatting || s == null) {
                return;
            }
            isFormatting = true;
            // Spaces are stripped first, so text that is already formatted is rebuilt from scratch
            // instead of gaining extra spaces.
            String digits = s.toString().replace(" ", "");
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < digits.length(); index++) {
                // index % 1 is always 0, so a space goes before every character except the first:
                // "123" becomes "1 2 3".
                if (index > 0 && index % 1 == 0) {
                    builder.append(" ");
                }
                builder.append(digits.charAt(index));
            }
            // The listener is detached during setText and re-attached afterwards, on top of the
            // isFormatting flag.
            editText.removeTextChangedListener(this);
            editText.setText(builder.toString());
            try {
                // Puts the cursor at the end of the rebuilt text; any failure here is ignored.
                editText.setSelection(builder.length());
            } catch (Exception e) {

            }

            editText.addTextChangedListener(this);
            isFormatting = false;
        }
    }

    /**
     * Exceptions are swallowed, which also covers a progressDialog that was never shown and is
     * still null.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * The dialog is indeterminate and not cancelable, so it stays up until a callback calls
     * dismissProgress. Each call replaces the stored reference.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(context,
                getResources().getString(StringIds.Y4),
                getResources().getString(StringIds.G3), true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen resumed while a code is pending gets the code-entry state re-applied; the guard
        // in startResendTimer keeps a running countdown from restarting.
        if (waitingForCode) {
            showCodeEntry();
        }
    }
}
