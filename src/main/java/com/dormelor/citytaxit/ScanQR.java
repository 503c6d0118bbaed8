/*
 * Reads a bay code either with the in-app barcode capture activity or through an external QR
 * scanner app, turns the scanned text into a bay id and asks the server for the driver's turn at
 * that bay. Both routes meet in onActivityResult, which passes the raw text through parseCode,
 * parses the result as an int and divides it by 101229. fetchTurn then posts the bay id, shows the
 * returned turn and whether places are free, and persists the turn under "mall_turn", clearing it
 * on any failure.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import barcode.BarcodeCaptureActivity;

import app.model.AppHelper;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ScanQR extends AppCompatActivity {

    private Button barcodeButton;
    private Button qrScanButton;
    private TextView resultText;

    /**
     * Ties the barcode activity's result to the first branch of onActivityResult; the external
     * scanner uses request code 0 instead.
     */
    public final int barcodeRequestCode = 823;

    private Context context;
    private ApiClient requestHelper;
    private AppHelper apiHelper;

    private void bindViews() {
        resultText = findViewById(ResourceIds.resultText);
        barcodeButton = findViewById(ResourceIds.barcodeButton);
        qrScanButton = findViewById(ResourceIds.qrScanButton);

        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBarcodeScanner();
            }
        });

        qrScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQrScanner();
            }
        });
    }

    private void launchQrScanner() {
        try {
            // If no installed app handles this scan action, startActivityForResult throws
            // ActivityNotFoundException and the catch opens the scanner's store listing instead.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            startActivity(marketIntent);
        }
    }

    private void launchBarcodeScanner(){
        Intent barcodeIntent = new Intent(context, BarcodeCaptureActivity.class);
        startActivityForResult(barcodeIntent, barcodeRequestCode);
    }

    private void initHelpers(){
        context = this;
        requestHelper = new ApiClient(this);
        apiHelper = new AppHelper();
    }

    // Replaces each letter and the space with the matching character of the substitution table
    public String parseCode(String code) {
        // Lowercasing first lets uppercase letters match the table too. Characters outside the
        // letter string, such as digits, pass through unchanged, and no replacement character is a
        // letter or space, so a later pass never rewrites an earlier pass's output.
        String parsedCode = code.toLowerCase();
        String letters = "abcdefghijklmnopqrstuvwxyz ";
        String replacements = "1234567890!#$%&/()=¿?¡_-+*:";

        // 27 is the length of both strings: 26 letters plus the space.
        for (int i = 0; i < 27; i++) {
            parsedCode = parsedCode.replace(letters.charAt(i), replacements.charAt(i));
        }
        return parsedCode;
    }

    private void fetchTurn(String bayId) {
        final String url = apiHelper.getPaymentUrl(context) + "/mall/turns";
        final Map<String, String> params = new HashMap<>();
        params.put("bay_id", bayId);

        Response.Listener<String> successListener;
        successListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when a key is missing; the catch below then
                    // shows the failure text followed by the raw response.
                    String turn = jsonObject.getString("turn");
                    resultText.setText(getString(StringIds.turnLabel) + " " + turn);
                    apiHelper.persistValue(context, "mall_turn", turn);
                    String places = jsonObject.getString("places");
                    // Integer.valueOf throws NumberFormatException for a non-numeric value, which
                    // is also caught below; because mall_turn was already stored above, that catch
                    // overwrites it with an empty string.
                    if (Integer.valueOf(places) > 0) {
                        apiHelper.showSimpleDialog(getString(StringIds.noticeTitle),
                                getResources().getString(StringIds.placesAvailableMessage),
                                getString(StringIds.acceptLabel),
                                context
                        );
                    } else {
                        apiHelper.showSimpleDialog(getString(StringIds.noticeTitle),
                                getResources().getString(StringIds.noPlacesMessage),
                                getString(StringIds.acceptLabel),
                                context
                        );
                    }
                } catch (Exception ex) {
                    resultText.setText(getString(StringIds.scanFailedMessage) + response);
                    apiHelper.persistValue(context, "mall_turn", "");
                }
            }
        };

        Response.ErrorListener errorListener;
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error clears the stored turn, so no earlier value outlives a
                // failed lookup.
                resultText.setText(getString(StringIds.scanFailedMessage));
                apiHelper.persistValue(context, "mall_turn", "");
            }
        };

        requestHelper.post(url, params, apiHelper.buildHeaders(context), successListener, errorListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityScanQr);
        initHelpers();
        bindViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String bayId;
        if (requestCode == barcodeRequestCode) {
            // The bay id is the decoded number divided by 101229
            if (data != null  && resultCode == 0) {
                com.google.android.gms.vision.barcode.Barcode barcode = data.getParcelableExtra("Barcode");
                String parsedCode = parseCode(barcode.rawValue);
                // A parsed code that is not all digits within int range is a failed scan. The
                // division truncates, for example 202458 / 101229 = 2 and 202459 / 101229 = 2 as
                // well.
                try {
                    bayId = "" + Integer.valueOf(parsedCode) / 101229;
                } catch (NumberFormatException e) {
                    resultText.setText(getString(StringIds.scanFailedMessage));
                    return;
                }
                // Only this branch stores the bay id under "bay"; the QR branch below goes
                // straight to fetchTurn.
                apiHelper.persistValue(context, "bay", bayId);
                fetchTurn(bayId);
            } else {
                resultText.setText(getString(StringIds.scanFailedMessage));
            }
        } else if (requestCode == 0) {
            // With any other result code, such as a cancelled external scan, the result text stays
            // unchanged.
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String parsedCode = parseCode(contents);
                try {
                    bayId = "" + Integer.valueOf(parsedCode) / 101229;
                } catch (NumberFormatException e) {
                    resultText.setText(getString(StringIds.scanFailedMessage));
                    return;
                }
                fetchTurn(bayId);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


}
