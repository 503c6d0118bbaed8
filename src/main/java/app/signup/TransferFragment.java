/*
 * Shows a reward balance and an account balance, and lets the user move reward value either by a
 * direct send or through a dialog that checks the amount against the reward balance. Every request
 * goes asynchronously to the payment URL from AppHelper. A non-cancelable progress dialog covers
 * each transfer, and a successful transfer reloads both balances and clears the amount field. The
 * reward balance is also saved under the "balance_ppr" preference, and the dialog reads that saved
 * copy rather than fetching a new one. Views and helpers are set in onActivityCreated, before any
 * listener can fire.
 */
package app.signup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import app.model.AppHelper;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class TransferFragment extends Fragment {
    private ImageView sendButton;
    private ImageView transferPpsButton;
    private ImageView transferMoneyButton;
    private ImageView whatsappButton;
    private TextView pprBalanceView;
    private TextView balanceView;

    /**
     * Amount field on the main screen; showTransferDialog declares its own local input with the
     * same name, which hides this field inside that method.
     */
    private TextInputEditText amountInput;

    /**
     * Set by showProgress and closed by dismissProgress; each showProgress call replaces the
     * reference.
     */
    private ProgressDialog progressDialog;

    private AppHelper helper;
    /**
     * Used by the two transfer methods; the balance loaders create their own local ApiClient
     * instead.
     */
    private ApiClient client;
    private Context context;



    private void initFields() {
        context = getActivity();
        helper = new AppHelper();
        client = new ApiClient(context);
    }




    public static TransferFragment newInstance() {
        return new TransferFragment();
    }



    /**
     * Opens a fixed chat link through a VIEW intent; startActivity throws if no installed app can
     * handle the link.
     */
    private void openWhatsapp() {
        Intent sendIntent = new Intent("android.intent.action.VIEW");
        sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+15550100000"));
        startActivity(sendIntent);
    }




    /**
     * Posts the device id and the amount text exactly as typed; no numeric check is made here or
     * by the send button's listener.
     */
    private void transferPps(String val) {
        showProgress();
        Map<String, String> payload = new HashMap<>();
        payload.put("device_id", helper.getDeviceId(context));
        payload.put("value", val);

        String url = helper.getPaymentUrl(context) + "/reward/transfer/pps";
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        headers.put("x-citytaxi-token", helper.getPreference(context, "token"));


        Response.Listener sl = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleTransferResponse((String)response);
            }

            public void handleTransferResponse(String response) {
                dismissProgress();
                // Reloading both balances also updates the stored "balance_ppr", so the next
                // dialog check sees the new value.
                loadPprBalance();
                loadBalanceFromServer();
                amountInput.setText("");
                if (getActivity() != null)
                    helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.transfer_success), getString(StringIds.accept), context);
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {
                // The progress dialog was shown as non-cancelable, so it must be closed here too,
                // or the screen stays blocked.
                dismissProgress();
                if (getActivity() != null)
                    helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.pps_transfer_error), getString(StringIds.accept), context);
            }
        };

        client.post(url, payload, headers, sl, el);
    }



    /**
     * method is the dialog type ("1" or "2") passed through unchanged. The headers come from
     * helper.buildHeaders instead of being built inline as in the other requests.
     */
    private void transferMoney(String account, String value, String method) {
        showProgress();

        String url = helper.getPaymentUrl(context) + "/rewards/money/transfer";

        Map<String, String> payload = new HashMap<>();
        payload.put("account", account);
        payload.put("amount", value);
        payload.put("method", method);

        Map<String, String> headers = helper.buildHeaders(context);

        Response.Listener sl = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleTransferResponse((String)response);
            }

            public void handleTransferResponse(String slResponse) {
                dismissProgress();
                loadPprBalance();
                loadBalanceFromServer();
                // Clears the fragment's amountInput field, not the dialog input the amount came
                // from.
                amountInput.setText("");
                if (getActivity() != null)
                    helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.transfer_success), getString(StringIds.accept), context);
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {
                dismissProgress();
                if (getActivity() != null)
                    helper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.money_transfer_error), getString(StringIds.accept), context);
            }
        };

        client.post(url, payload, headers, sl, el);

    }





    /**
     * Fetches the reward balance, shows it without a prefix and saves it. showTransferDialog
     * checks against the saved copy, so a failed or pending request leaves the dialog using
     * whatever value was saved earlier.
     */
    private void loadPprBalance() {
        String url = helper.getPaymentUrl(context) + "/reward/balance";

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        headers.put("x-citytaxi-token", helper.getPreference(context, "token"));

        Response.Listener sl = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parsePprBalance((String)response);
            }

            public void parsePprBalance(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String balance = obj.getString("value");
                    pprBalanceView.setText("" + balance);
                    // Saved as the server's string, which showTransferDialog later parses with
                    // Double.valueOf; a value that is not numeric makes that parse fail.
                    helper.persistValue(context, "balance_ppr", balance);

                } catch (Exception e) {
                }
            }
        };
        // Errors leave the shown and saved balance unchanged.
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {
            }
        };

        ApiClient client = new ApiClient(context);
        client.get(url, headers, sl, el);
    }



    private void loadBalanceFromServer() {
        // Same request as loadPprBalance but for the account balance, which is only shown and
        // never saved.
        String url = helper.getPaymentUrl(context) + "/balance";

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        headers.put("x-citytaxi-token", helper.getPreference(context, "token"));

        Response.Listener sl = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseBalance((String)response);
            }

            public void parseBalance(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String balance = obj.getString("value");
                    balanceView.setText("" + balance);

                } catch (Exception e) {
                }
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {

            }
        };

        ApiClient client = new ApiClient(context);
        client.get(url, headers, sl, el);
    }



    private void bindViews() {
        pprBalanceView = (TextView) getActivity().findViewById(ResourceIds.balance_ppr);
        balanceView = (TextView) getActivity().findViewById(ResourceIds.account_balance);
        amountInput = (TextInputEditText) getActivity().findViewById(ResourceIds.pps_value);
        whatsappButton = (ImageView) getActivity().findViewById(ResourceIds.whatsapp);
        sendButton = (ImageView) getActivity().findViewById(ResourceIds.send);
        transferPpsButton = (ImageView) getActivity().findViewById(ResourceIds.method_one);
        transferMoneyButton = (ImageView) getActivity().findViewById(ResourceIds.method_two);

        // Hidden, so taps cannot reach its listener, and only the type "1" dialog can be opened
        // from this screen.
        transferMoneyButton.setVisibility(View.GONE);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; "abc" or "0" would still be posted by transferPps.
                String val = amountInput.getText().toString();

                if (!val.isEmpty()) {
                    transferPps(val);
                } else {
                    helper.showToast(getString(StringIds.empty_value), context);
                }
            }
        });

        transferPpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferDialog("1");
            }
        });

        transferMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferDialog("2");
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsapp();
            }
        });
    }






    public void showProgress() {
        // The last two arguments make it indeterminate and not cancelable, so the user cannot
        // dismiss it and only dismissProgress closes it.
        progressDialog = ProgressDialog.show(context,
                getResources().getString(StringIds.progress_title),
                getResources().getString(StringIds.progress_message),
                true,
                false);
    }


    public void showTransferDialog(String type) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.dialog_transfer);
        dialog.setCancelable(true);

        // The variable names are the reverse of the ids: method_two goes to transferPpsBtn and
        // method_one to transferMoneyBtn, and the visibility branch below works on these
        // variables.
        ImageView transferPpsBtn = dialog.findViewById(ResourceIds.method_two);
        ImageView transferMoneyBtn = dialog.findViewById(ResourceIds.method_one);
        TextInputEditText balanceInput = dialog.findViewById(ResourceIds.balance);
        TextInputEditText amountInput = dialog.findViewById(ResourceIds.amount);
        TextInputEditText accountInput = dialog.findViewById(ResourceIds.account);
        Button sendBtn = dialog.findViewById(ResourceIds.transfer);

        // Shows the last balance saved by loadPprBalance, read-only; it is not refreshed while the
        // dialog is open.
        balanceInput.setText("" + helper.getPreference(context, "balance_ppr"));
        balanceInput.setEnabled(false);

        // only the image of the chosen transfer method stays visible
        if (type.equals("1")) {
            transferPpsBtn.setVisibility(View.GONE);
        } else {
            transferMoneyBtn.setVisibility(View.GONE);
            accountInput.setText("");
        }

        dialog.show();
        accountInput.requestFocus();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Re-reads the saved balance when the button is clicked; a saved value that is
                    // not a number throws and ends in the generic error toast.
                    double balance = Double.valueOf(helper.getPreference(context, "balance_ppr"));
                    // Integer parsing rejects decimals and empty text, so "12.5" or "" also end in
                    // the catch.
                    int amount = Integer.valueOf(amountInput.getText().toString());
                    String account = accountInput.getText().toString();

                    // Example: with a saved balance of "25.5", amount 20 and a ten-character
                    // account pass both checks and transferMoney gets "20". Amount 30 gets the
                    // insufficient-balance toast, and a nine-character account gets the
                    // invalid-account toast.
                    if (amount <= balance) {
                        if (account.length() >= 10) {
                            dialog.dismiss();
                            transferMoney(account, amount + "", type);
                            // The return skips the toast below, so that toast appears only when
                            // the amount fits but the account is shorter than ten characters.
                            return;
                        }
                        helper.showToast(getString(StringIds.invalid_account), context);
                    } else {
                        helper.showToast(getString(StringIds.insufficient_balance), context);
                    }
                } catch (Exception e) {
                    helper.showToast(getString(StringIds.error_message), context);
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews sets up listeners that use helper, client and context, so initFields must run
        // first.
        initFields();
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResourceIds.fragment_transfer, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also refreshes the stored "balance_ppr" that the transfer dialog checks against.
        loadPprBalance();
        loadBalanceFromServer();
    }


    public void dismissProgress() {
        // Swallows the exception when no progress dialog was ever shown or it can no longer be
        // dismissed, so callers need not check first.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
