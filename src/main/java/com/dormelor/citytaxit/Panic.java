/*
 * Shows a screen with a single panic button. Opening it logs a "Panic" selection to Analytics, and
 * tapping the button shows the panic message as a toast through AppHelper and then closes the
 * screen.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.model.Analytics;
import app.model.AppHelper;

public class Panic extends AppCompatActivity {

    private TextView panicButton;
    private Context activityContext;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutResourceIds.activity_panic);
        // initContext must run before the analytics call and before any click, since both read
        // activityContext.
        initContext();
        bindViews();
        setupListeners();
        Analytics.getInstance(activityContext).logItemSelected("Panic");
    }

    private void initContext() {
        activityContext = this;
    }

    private void bindViews() {
        panicButton = findViewById(ResourceIds.panic_button);
    }

    private void setupListeners() {
        panicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is shown before finish, with the activity as its context.
                new AppHelper().showToast(getString(StringIds.panic_message), activityContext);
                finish();
            }
        });
    }
}
