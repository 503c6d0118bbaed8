/*
 * Confirmation screen with one clickable view. Tapping it opens the SignUpLite screen and finishes
 * this one, so back navigation does not return here.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;

public class SignUpResult extends AppCompatActivity {

    private Context context;
    private TextView goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activitySignUpResult);
        captureContext();
        setupClickListener();
    }

    private void captureContext() {
        context = this;
    }

    private void setupClickListener() {
        // The tap target is looked up by the shared actionView id and typed as a TextView, so the
        // layout must give that id to a TextView or a subclass of it.
        goButton = findViewById(ResourceIds.actionView);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SignUpLite.class);
                startActivity(i);
                finish();
            }
        });
    }

}
