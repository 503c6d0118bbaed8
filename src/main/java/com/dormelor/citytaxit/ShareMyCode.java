/*
 * Shows a promo code read from stored preferences and, when the button is tapped, offers it
 * through the system share chooser as plain text. onCreate must run loadPromoCode before
 * bindViews, because bindViews writes the loaded code into the text view, and shareText reads the
 * helper and context set during loading.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AppHelper;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

public class ShareMyCode extends AppCompatActivity {

    private Context context;
    private AppHelper helper;
    private String promoCode;
    private TextView promoText;
    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityShareMyCode);
        loadPromoCode();
        bindViews();
        setupShareListener();
    }

    private void loadPromoCode() {
        context = this;
        helper = new AppHelper();
        // The code is read once here. The click listener shares this cached value, so a change to
        // the stored preference while the screen is open is not picked up.
        promoCode = helper.getPreference(context, "promo_code");
    }

    private void bindViews() {
        shareButton = findViewById(ResourceIds.shareCodeButton);
        promoText = findViewById(ResourceIds.promoCodeText);
        promoText.setText(promoCode);
    }

    private void setupShareListener() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(promoCode);
            }
        });
    }

    private void shareText(String text) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, helper.getPreference(context, "nombre"));
        // The message is the stored "nombre" value, a fixed message string and the code, joined by
        // single spaces. The same "nombre" value is also used as the subject.
        sendIntent.putExtra(Intent.EXTRA_TEXT, (helper.getPreference(context, "nombre") + " " + getResources().getString(StringIds.shareCodeMessage) + " " + text));
        startActivity(Intent.createChooser(sendIntent, getResources().getString(StringIds.shareChooserTitle)));
    }

}
