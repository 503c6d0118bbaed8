package com.dormelor.citytaxit;

import androidx.appcompat.app.AppCompatActivity;

/**
 * PLACEHOLDER until ServiceHistoryDetail.kt joins the build with the Mapbox stand-in; delete this
 * file then.
 */
public class ServiceHistoryDetail extends AppCompatActivity {
}
