/*
 * Shows a welcome layout whose start button opens Inicio and finishes this activity, so back
 * navigation from Inicio does not return here.
 */
package com.dormelor.citytaxit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.ResourceIds;
import app.res.LayoutResourceIds;

public class WelcomeSign extends AppCompatActivity {

    private TextView startButton;
    private Context context;

    /**
     * The click handler reads context, which initContext must set first; onCreate calls that
     * before this method.
     */
    private void bindStartButton() {
        startButton = findViewById(ResourceIds.J7);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent(context, Inicio.class);
                startActivity(next);
                finish();
            }
        });
    }

    private void initContext() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activity_welcome_sign);
        initContext();
        bindStartButton();
    }
}
