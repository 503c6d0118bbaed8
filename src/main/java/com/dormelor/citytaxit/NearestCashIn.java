/*
 * Shows a map of cash-in points near a position. On each resume the Mapbox map is fetched
 * asynchronously and its style loaded. Once the style is ready, a symbol manager and two marker
 * images are set up, click handlers are bound, and points around the saved "latitud"/"longitud"
 * preferences are requested. Each search clears the map, marks the own position, then adds one
 * symbol per returned point, labelled with its address. Tapping a point opens a chooser that hands
 * its coordinates to a navigation app through AppHelper. The MapView is forwarded the activity's
 * lifecycle callbacks.
 */
package com.dormelor.citytaxit;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import app.res.DrawableIds;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.model.AppConfig;
import app.model.AppHelper;
import app.model.Analytics;

import app.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NearestCashIn extends AppCompatActivity {

    private Context context;
    private ApiClient httpClient;
    private AppHelper apiHelper;
    private TextView searchButton;
    private ImageButton locateButton;
    private com.mapbox.mapboxsdk.maps.MapView mapView;
    /**
     * Assigned in onMapReady and null before that; the click handlers that read it are bound only
     * after the style has loaded.
     */
    private com.mapbox.mapboxsdk.maps.MapboxMap mapboxMap;
    /**
     * Rebuilt on each style load. Its symbols use the image names "marker_icon" and "marker",
     * which setupStyle registers on the style.
     */
    private SymbolManager symbolManager;
    private ProgressDialog progressDialog;
    private ImageButton zoomInButton, zoomOutButton;

    /**
     * Coordinates arrive as strings and are parsed with Double.valueOf, so a non-numeric or null
     * string throws from here. The own position uses "marker_icon" at full size, while cash-in
     * points use "marker" at 0.7 scale. The title is stored as the symbol's text field, and the
     * click handler reads it back as the address.
     */
    private void addMarker(String lat, String lng, boolean isDriver, String title) {
        if (isDriver) {
            symbolManager.create(new SymbolOptions().withLatLng(new LatLng(Double.valueOf(lat), Double.valueOf(lng))).withIconImage("marker_icon").withTextSize(0.1f).withIconSize(1.0f).withTextField(title));
        } else {
            symbolManager.create(new SymbolOptions().withLatLng(new LatLng(Double.valueOf(lat), Double.valueOf(lng))).withIconImage("marker").withTextSize(0.1f).withIconSize(0.7f).withTextField(title));
        }
    }

    private void moveCameraToUser() {
        // Centers at zoom 14 on the saved "latitud"/"longitud" preferences, not on a live location
        // fix.
        mapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(apiHelper.getPreference(context, "latitud")), Double.valueOf(apiHelper.getPreference(context, "longitud"))), 14.0));
    }

    // Clears the map, marks the saved own position and then one marker per cash-in point.
    private void fetchNearestCashIns(String lat, String lng) {
        mapboxMap.clear();
        showProgress();
        addMarker(apiHelper.getPreference(context, "latitud"), apiHelper.getPreference(context, "longitud"), true, "");
        // lat and lng pick the search area and may differ from the own marker: the search button
        // passes the camera center, while the own marker always comes from the saved preferences.
        String url = apiHelper.getPaymentUrl(context) + AppConfig.buildSuperpagosPlacesPath(lat, lng);
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String body = (String) response;
                hideProgress();
                try {
                    JSONArray result = new JSONArray(body);
                    // An empty array shows a dialog. If parsing fails partway through, the markers
                    // added so far stay and the generic notice is shown.
                    if (result.length() > 0) {
                        int i = 0;
                        while (i < result.length()) {
                            JSONObject jsonobject = result.getJSONObject(i);
                            addMarker(jsonobject.getString("latitude"), jsonobject.getString("longitude"), false, jsonobject.getString("address"));
                            i++;
                        }
                    } else {
                        apiHelper.showSimpleDialog(getString(StringIds.dialog_title), getString(StringIds.no_cash_in_points), getString(StringIds.accept), context);
                    }
                } catch (Exception e) {
                    apiHelper.showNotice(context);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                apiHelper.showNotice(context);
            }
        };
        httpClient.get(url, apiHelper.buildHeaders(context), successListener, errorListener);
    }

    private void initViews(Bundle savedInstanceState) {
        mapView = findViewById(ResourceIds.map_view);
        // The MapView must get onCreate with the saved state before its other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        locateButton = findViewById(ResourceIds.button_my_location);
        zoomInButton = findViewById(ResourceIds.button_zoom_in);
        zoomOutButton = findViewById(ResourceIds.button_zoom_out);
        searchButton = findViewById(ResourceIds.text_search_area);
    }

    private void initComponents() {
        context = this;
        apiHelper = new AppHelper();
        httpClient = new ApiClient(context);
    }

    /**
     * This needs symbolManager and mapboxMap, so it runs only from the style-loaded callback. Each
     * resume runs that callback again and binds the symbol listener to the new manager.
     */
    private void bindClickListeners() {
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCameraToUser();
            }
        });
        symbolManager.addClickListener(new OnSymbolClickListener() {
            @Override
            public boolean onAnnotationClick(Symbol symbol) {
                // Coordinates become strings by concatenating with "". The text field is the
                // address given to addMarker. Returning true marks the click as handled.
                showNavigationChooser(symbol.getLatLng().getLatitude() + "", symbol.getLatLng().getLongitude() + "", symbol.getTextField());
                return true;
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Keeps the current center and moves one zoom level in; exceptions from the
                    // camera update are swallowed.
                    mapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(mapboxMap.getCameraPosition().target.getLatitude(), mapboxMap.getCameraPosition().target.getLongitude()), (float) (mapboxMap.getCameraPosition().zoom + 1.0)));
                } catch (Exception e) {
                }
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(mapboxMap.getCameraPosition().target.getLatitude(), mapboxMap.getCameraPosition().target.getLongitude()), (float) (mapboxMap.getCameraPosition().zoom - 1.0)));
                } catch (Exception e) {
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches around the current camera center rather than the saved position.
                fetchNearestCashIns(mapboxMap.getCameraPosition().target.getLatitude() + "", mapboxMap.getCameraPosition().target.getLongitude() + "");
            }
        });
    }

    /**
     * Lists two navigation apps and a cancel entry. Choosing an app passes the coordinates to
     * AppHelper, and any choice, cancel included, closes the dialog. Options are matched by their
     * text, so the labels and the comparisons must stay identical.
     */
    private void showNavigationChooser(final String lat, final String lng, String title) {
        final CharSequence[] options = {"Google Maps", "Waze", getResources().getString(StringIds.cancel)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(StringIds.address) + ": "+ title);
        builder.setSingleChoiceItems(options, -1, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int item) {
                if (options[item].equals("Google Maps")) {
                    apiHelper.openRouteToDestination(context, lat, lng);
                } else if (options[item].equals("Waze")) {
                    apiHelper.openWaze(context, lat, lng);
                }
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public void hideProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Turns off rotate and tilt, builds a symbol manager with overlapping icons and text allowed,
     * registers both marker images under the names addMarker uses, and then centers on the user.
     * An exception at any step skips the steps after it without notice.
     */
    public void setupStyle(Style style) {
        try {
            mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
            mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
            // The manager of an earlier resume is released before its replacement is built.
            if (symbolManager != null) {
                symbolManager.onDestroy();
            }
            symbolManager = new SymbolManager(mapView, mapboxMap, style);
            symbolManager.setIconAllowOverlap(true);
            symbolManager.setTextAllowOverlap(true);
            mapboxMap.getStyle().addImage("marker_icon", BitmapFactory.decodeResource(this.getResources(), DrawableIds.marker_user));
            mapboxMap.getStyle().addImage("marker", BitmapFactory.decodeResource(this.getResources(), DrawableIds.marker_cash_in));
            moveCameraToUser();
        } catch (Exception e) {
        }
    }

    public void showProgress() {
        progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.progress_title), getResources().getString(StringIds.progress_message), true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is initialised with the access token before setContentView inflates the layout
        // holding the MapView.
        Mapbox.getInstance(this, getString(StringIds.mapbox_access_token));
        setContentView(LayoutResourceIds.activity_nearest_cash_in);
        initComponents();
        initViews(savedInstanceState);
        // Records one analytics event each time the activity is created.
        Analytics.getInstance(context).logItemSelected("ShowNearestCashIn");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        try {
            // The map and its style load asynchronously, so the search and the click binding wait
            // for onStyleLoaded. Each resume sets the style again and repeats the search around
            // the saved position.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(MapboxMap mapboxMap) {
                    NearestCashIn.this.mapboxMap = mapboxMap;
                    mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                        @Override
                        public void onStyleLoaded(Style style) {
                            setupStyle(style);
                            bindClickListeners();
                            fetchNearestCashIns(apiHelper.getPreference(context, "latitud"), apiHelper.getPreference(context, "longitud"));
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

}
