/*
 * Lets the user pick a new destination by panning a map. Each time the camera stops, the point
 * under its centre goes to a reverse-geocoding endpoint, and the address that comes back is shown
 * and kept as the selection. Confirming that selection opens a dialog; accepting the dialog posts
 * a fare recalculation on a background thread, and a Handler brings the result back to the UI
 * thread. On success the stored accepted-service record is rewritten with the new price and
 * destination, and ServicioAceptado is reopened with a positional array built from that record.
 * The MapView is created in bindViews and set up in onResume once its style loads, and every
 * lifecycle callback is forwarded to it.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.model.AppHelper;
import app.model.Analytics;

import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDestinationMap extends AppCompatActivity {

   private AppHelper session;
   private Context context;
   private ImageButton locateButton;
   private Dialog confirmDialog;
   private ProgressDialog progressDialog;
   private TextInputEditText addressInput;
   private TextInputLayout addressLayout;
   private Button confirmButton;
   private ProgressBar progressBar;
   private MapView mapView;
   private MapboxMap mapboxMap;
   private Handler handler;
   /**
    * Written by the background thread in performRecalcRequest and read on the UI thread in
    * handleRecalcResponse; slot 0 holds the body as a String and slot 1 the HTTP status as an
    * Integer.
    */
   private Object response[];
   private String serviceId;
   /**
    * These three hold the current selection as text, and an empty string means nothing is
    * selected; they are set together only after a lookup answers with an address.
    */
   private String selectedLat = "";
   private String selectedLng = "";
   private String selectedAddress = "";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Mapbox must be set up with the access token before setContentView inflates the MapView.
      Mapbox.getInstance(this, getString(StringIds.mapbox_access_token));
      setContentView(LayoutResourceIds.activity_select_destination_map);
      initState();
      bindViews(savedInstanceState);
      // Needs the context set in initState, so it must run after it.
      Analytics.getInstance(context).logItemSelected("SelectDestinationMap");
   }

   /**
    * Every lifecycle override below forwards to the MapView, which the Mapbox SDK needs so it can
    * start, pause and free the map with the activity.
    */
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
      // The map is set up on the first resume only; later resumes keep its camera and listeners.
      mapView.onResume();
      if (mapboxMap != null) {
         return;
      }
      try {
         mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
               mapboxMap = map;
               map.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                  @Override
                  public void onStyleLoaded(Style style) {
                     // The listeners are added only after the style has loaded, so mapboxMap is
                     // already set when they use it.
                     applyMapSettings();
                     setupListeners();
                  }
               });
            }
         });
      } catch (Exception error) {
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

   private void initState() {
      context = this;
      session = new AppHelper();
      handler = new Handler();
      // The service id travels in the recalculation request body.
      serviceId = getIntent().getStringExtra("service_id");
   }

   private void bindViews(Bundle savedInstanceState) {
      mapView = findViewById(ResourceIds.map_view);
      // The MapView receives the saved state so that it can restore itself after the activity is
      // recreated.
      mapView.onCreate(savedInstanceState);
      progressBar = findViewById(ResourceIds.progress_bar);
      addressInput = findViewById(ResourceIds.address_input);
      addressLayout = findViewById(ResourceIds.address_layout);
      confirmButton = findViewById(ResourceIds.confirm_button);
      locateButton = findViewById(ResourceIds.locate_button);
   }

   private void setupListeners() {
      mapboxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
         @Override
         public void onCameraIdle() {
            // The position is captured before the try, so the catch can retry with this copy even
            // if reading the camera again fails.
            CameraPosition cameraPosition = SelectDestinationMap.this.mapboxMap.getCameraPosition();
            // The place under the camera is not selected until its lookup answers.
            selectedLat = "";
            selectedLng = "";
            selectedAddress = "";
            try {
               // While a lookup is in flight, the address field is hidden, its text is set to the
               // searching message and the spinner is shown; showAddress undoes this.
               SelectDestinationMap.this.addressInput.setVisibility(View.GONE);
               SelectDestinationMap.this.addressInput.setText(SelectDestinationMap.this.getResources().getString(StringIds.searching_address));
               SelectDestinationMap.this.addressLayout.setVisibility(View.GONE);
               SelectDestinationMap.this.progressBar.setVisibility(View.VISIBLE);
               SelectDestinationMap.this.reverseGeocode(SelectDestinationMap.this.mapboxMap.getCameraPosition().target.getLatitude(), SelectDestinationMap.this.mapboxMap.getCameraPosition().target.getLongitude());
            } catch (Exception error) {
               // This fallback repeats the same steps using the position captured above; a second
               // failure is swallowed and leaves the spinner showing.
               try {
                  SelectDestinationMap.this.addressInput.setVisibility(View.GONE);
                  SelectDestinationMap.this.addressInput.setText(SelectDestinationMap.this.getResources().getString(StringIds.searching_address));
                  SelectDestinationMap.this.addressLayout.setVisibility(View.GONE);
                  SelectDestinationMap.this.progressBar.setVisibility(View.VISIBLE);
                  SelectDestinationMap.this.reverseGeocode(cameraPosition.target.getLatitude(), cameraPosition.target.getLongitude());
               } catch (Exception innerError) {
               }
            }
         }
      });

      // Recentres the map on the stored location at zoom 14.
      locateButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            moveCameraToSavedLocation();
         }
      });

      confirmButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The selection is cleared whenever the camera stops, so only a place whose lookup
            // answered with an address can be confirmed.
            if (!addressInput.getText().toString().equals(getString(StringIds.address_not_found)) && !selectedLat.isEmpty() && !selectedLng.isEmpty() && !selectedAddress.isEmpty()) {
               showChangeConfirmDialog(selectedLat, selectedLng, selectedAddress);
            } else {
               session.showToast(getString(StringIds.select_valid_destination), context);
            }
         }
      });
   }

   /**
    * Turning off rotation and tilt keeps the map flat and north-up. If the stored coordinates
    * don't parse, the exception is swallowed here and the camera stays where it was.
    */
   public void applyMapSettings() {
      try {
         mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
         mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
         moveCameraToSavedLocation();
      } catch (Exception error) {
      }
   }

   /**
    * Posts the coordinates as decimal strings, so a latitude of -4.6 is sent as "-4.6". An answer
    * without an address or a non-404 error retries by nudging the camera, which triggers a new
    * lookup, so failures keep retrying with no limit.
    */
   public void reverseGeocode(final double lat, final double lng) {
      ApiClient apiClient = new ApiClient(context);
      // The lookup URL is the base URL from the session plus the geocoder path.
      String url = session.getPaymentUrl(context) + "/position/geocoder";
      Map headers = session.buildHeaders(context);
      Map params = new HashMap();
      params.put("latitude", "" + lat);
      params.put("longitude", "" + lng);

      apiClient.post(url, params, headers, new Response.Listener() {
         @Override
         public void onResponse(Object response) {
            handleSuccess((String) response);
         }

         public void handleSuccess(String responseBody) {
            try {
               JSONObject json = new JSONObject(responseBody);
               String address = json.getString("address");
               String city = json.getString("city");
               // These assignments run only after both "address" and "city" are read, so a reply
               // missing either key leaves the selection empty and falls to the nudge retry.
               selectedLat = "" + lat;
               selectedLng = "" + lng;
               selectedAddress = address + ", " + city;
               showAddress(address, city);
            } catch (Exception error) {
               nudgeCamera();
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            try {
               int statusCode = session.getErrorCode(error);
               // Only 404 counts as "no address here". The not-found text replaces the spinner,
               // and the selection stays empty.
               if (statusCode == 404) {
                  showAddress(getString(StringIds.address_not_found), "");
               } else {
                  nudgeCamera();
               }
            } catch (Exception innerError) {
               nudgeCamera();
            }
         }
      });
   }

   /**
    * Builds a body of the form {service_id, origin: {latitude, longitude}, destination: {address,
    * latitude, longitude}}. The origin comes from the stored "latitud" and "longitud" preferences,
    * the same values that centre the camera.
    */
   private void sendRecalculateRequest(final String lat, final String lng, final String address) throws JSONException {
      JSONObject body = new JSONObject();
      body.put("service_id", serviceId);

      JSONObject origin = new JSONObject();
      origin.put("latitude", session.getPreference(context, "latitud"));
      origin.put("longitude", session.getPreference(context, "longitud"));

      JSONObject destination = new JSONObject();
      destination.put("address", address);
      destination.put("latitude", lat);
      destination.put("longitude", lng);

      body.put("origin", origin);
      body.put("destination", destination);

      final String url = session.getPaymentUrl(context) + "/taximeter/recalculate-offer";

      // postJsonWithToken returns its result directly, so it runs on a new thread to keep the UI
      // thread free.
      new Thread(() -> performRecalcRequest(body, url, address, lat, lng)).start();
   }

   private void performRecalcRequest(final JSONObject body, final String url, final String address, final String lat, final String lng) {
      response = session.postJsonWithToken(body, url, context);
      // The handler was created on the UI thread in initState, so the response is handled there
      // and can touch views and dialogs.
      handler.post(() -> handleRecalcResponse(address, lat, lng));
   }

   /**
    * The progress dialog is closed first, whatever the outcome.
    */
   private void handleRecalcResponse(String address, String lat, String lng) {
      dismissProgress();
      String responseBody = (String) response[0];
      // Any status other than 200 shows the generic request error dialog.
      if ((Integer) response[1] == 200) {
         try {
            JSONObject json;
            try {
               json = new JSONObject(responseBody);
            } catch (Exception error) {
               // The body is read as an object first and, if that fails, as an array whose first
               // element is used, so both {..} and [{..}] replies work.
               json = new JSONArray(responseBody).getJSONObject(0);
            }

            // The keys "newFare", "currencyCode" and "currencySymbol" must all be present; if any
            // is missing, the error dialog shows instead of opening the service screen.
            String newFare = json.getString("newFare");
            String currencyCode = json.getString("currencyCode");
            json.getString("currencySymbol");
            openAcceptedService(newFare, currencyCode, address, lat, lng);
         } catch (Exception error) {
            session.showSimpleDialog(getString(StringIds.alert_title), getString(StringIds.request_error), getString(StringIds.accept), context);
         }
      } else {
         try {
            session.showSimpleDialog(getString(StringIds.alert_title), getString(StringIds.request_error), getString(StringIds.accept), context);
         } catch (Exception error) {
            session.showSimpleDialog(getString(StringIds.alert_title), getString(StringIds.request_error), getString(StringIds.accept), context);
         }
      }
   }

   /**
    * The stored coordinates are parsed as doubles; a missing or non-numeric value throws, and each
    * caller catches that differently.
    */
   private void moveCameraToSavedLocation() {
      LatLng fallbackLocation = new LatLng(
         Double.valueOf(session.getPreference(context, "latitud")).doubleValue(),
         Double.valueOf(session.getPreference(context, "longitud")).doubleValue()
      );
      mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fallbackLocation, 14.0));
   }

   // Shifts the camera slightly so the camera listener fires again and the lookup is retried.
   private void nudgeCamera() {
      try {
         LatLng target = new LatLng(mapboxMap.getCameraPosition().target.getLatitude() + 0.00001, mapboxMap.getCameraPosition().target.getLongitude() + 0.00001);
         mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, (float) mapboxMap.getCameraPosition().zoom));
      } catch (Exception error) {
      }
   }

   /**
    * Dismissing fails if no dialog was ever shown, and that failure is swallowed so callers can
    * always call this.
    */
   public void dismissProgress() {
      try {
         progressDialog.dismiss();
      } catch (Exception error) {
      }
   }

   /**
    * Runs on the UI thread so it works from any caller. Real results show as "address, city", so
    * address "A" with city "B" shows "A, B"; the not-found text is shown on its own with no comma.
    */
   public void showAddress(final String address, final String city) {
      try {
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               addressInput.setVisibility(View.VISIBLE);
               addressLayout.setVisibility(View.VISIBLE);
               if (!address.equals(getString(StringIds.address_not_found))) {
                  addressInput.setText(address + ", " + city);
               } else {
                  addressInput.setText(address);
               }
               progressBar.setVisibility(View.GONE);
            }
         });
      } catch (Exception error) {
      }
   }

   private void showChangeConfirmDialog(final String lat, final String lng, final String address) {
      // The dialog is kept in a field so the confirm handler can dismiss it. The message is the
      // prefix, a space, the address, then the suffix.
      confirmDialog = session.showDialogWithDismiss(context, getString(StringIds.alert_title), getString(StringIds.change_destination_prefix) + " " + address + getString(StringIds.change_destination_suffix), getString(StringIds.dialog_confirm), getString(StringIds.dialog_cancel), new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            confirmDialog.dismiss();
            recalculate(lat, lng, address);
         }
      });
      // Logged when the dialog is shown, not when the change is confirmed.
      Analytics.getInstance(context).logEvent("ChangeDestinationMap");
   }

   public void showProgress() {
      try {
         // Indeterminate and not cancelable, so the user can't dismiss it while the recalculation
         // runs.
         progressDialog = ProgressDialog.show(context, getResources().getString(StringIds.loading_title), getResources().getString(StringIds.loading_message), true, false);
      } catch (Exception error) {
      }
   }

   private void recalculate(String lat, String lng, String address) {
      try {
         // The progress dialog is shown before the request starts; handleRecalcResponse closes it.
         showProgress();
         sendRecalculateRequest(lat, lng, address);
      } catch (JSONException error) {
         session.showSimpleDialog(getString(StringIds.alert_title), getString(StringIds.request_error), getString(StringIds.accept), context);
      }
   }

   private void openAcceptedService(String price, String currencyCode, String destinationAddress, String destinationLat, String destinationLng) {
      try {
         // Any key missing from the stored "aceptado" record throws here, and the outer catch
         // swallows it, so the activity stays open.
         JSONObject acceptedService = new JSONObject(session.getPreference(context, "aceptado"));
         // Values are placed by index. Slots 21 to 29 and 43 to 45 are overwritten below, so their
         // literal values here are placeholders; the array holds 49 entries, indices 0 to 48.
         String serviceData[] = new String[]{
            acceptedService.getString("id"),
            acceptedService.getString("direccion"),
            acceptedService.getString("pista"),
            acceptedService.getString("ciudad"),
            acceptedService.getString("usuario"),
            acceptedService.getString("latitud"),
            acceptedService.getString("longitud"),
            acceptedService.getString("tiempo"),
            acceptedService.getString("telefono"),
            acceptedService.getString("pago"),
            acceptedService.getString("propina"),
            acceptedService.getString("telefono"),
            acceptedService.getString("model"),
            acceptedService.getString("stars"),
            acceptedService.getString("hours"),
            acceptedService.getString("trunk"),
            acceptedService.getString("air"),
            acceptedService.getString("glasses"),
            acceptedService.getString("pet"),
            acceptedService.getString("bike"),
            acceptedService.getString("credit_card"),
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            acceptedService.getString("has_promo"),
            acceptedService.getString("promo_description"),
            acceptedService.getString("promo_value"),
            acceptedService.getString("voucher"),
            acceptedService.getString("travel"),
            acceptedService.getString("mechanic"),
            acceptedService.getString("bilingual"),
            acceptedService.getString("wheel"),
            acceptedService.getString("tourist"),
            acceptedService.getString("byHours"),
            acceptedService.getString("delivery"),
            acceptedService.getString("designated"),
            acceptedService.getString("gender"),
            "",
            "",
            "null",
            acceptedService.getString("payment_method"),
            acceptedService.getString("sign"),
            acceptedService.getString("recharges")
         };

         // Slots 21 to 29 are set together. If any stored key is missing, the others fall back to
         // defaults, and the new address and coordinates at 22, 25 and 26 stay.
         try {
            serviceData[21] = acceptedService.getString("destination");
            serviceData[22] = destinationAddress;
            serviceData[23] = acceptedService.getString("dest_time");
            serviceData[24] = acceptedService.getString("dest_distance");
            serviceData[25] = destinationLat;
            serviceData[26] = destinationLng;
            serviceData[27] = acceptedService.getString("push_id");
            serviceData[28] = acceptedService.getString("so");
            serviceData[29] = acceptedService.getString("user_rating");
         } catch (Exception error) {
            serviceData[21] = "false";
            serviceData[22] = destinationAddress;
            serviceData[23] = "";
            serviceData[24] = "";
            serviceData[25] = destinationLat;
            serviceData[26] = destinationLng;
            serviceData[27] = "";
            serviceData[28] = "";
            serviceData[29] = "N/A";
         }

         // Slots 43 and 44 get the recalculated fare and currency code; slot 45 is set to the text
         // "null".
         serviceData[43] = price;
         serviceData[44] = currencyCode;
         serviceData[45] = "null";

         // The stored record is read again and given the same price and destination as the array,
         // so later reads of "aceptado" match the screen being opened.
         JSONObject updatedService = new JSONObject(session.getPreference(context, "aceptado"));
         updatedService.remove("change");
         updatedService.remove("price");
         updatedService.remove("currency");
         updatedService.remove("dest_address");
         updatedService.remove("dest_lat");
         updatedService.remove("dest_lng");
         updatedService.put("change", "null");
         updatedService.put("price", price);
         updatedService.put("currency", currencyCode);
         updatedService.put("dest_address", destinationAddress);
         updatedService.put("dest_lat", destinationLat);
         updatedService.put("dest_lng", destinationLng);
         session.persistValue(context, "aceptado", updatedService.toString());

         Intent intent = new Intent(context, ServicioAceptado.class);
         // With CLEAR_TOP and SINGLE_TOP, an existing ServicioAceptado in the back stack has the
         // activities above it removed and gets this intent, instead of a new copy being stacked;
         // finish then closes this picker.
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         intent.putExtra("servicio", serviceData);
         startActivity(intent);
         finish();
      } catch (Exception error) {
      }
   }
}
