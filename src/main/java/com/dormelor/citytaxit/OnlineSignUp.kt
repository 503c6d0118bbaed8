/*
 * Gathers a device identifier, device details, an optional phone number from the launching intent
 * and the last known coordinates, then opens a web sign-up page in a WebView with those values as
 * query parameters. The flow runs onCreate, then initialize, initWebView and requestLocation; the
 * location callback calls checkCameraPermission, which either loads the page or asks for the
 * camera and lets onRequestPermissionsResult load it. The latitude and longitude fields are
 * written by the location callback before the URL is built, so the page carries whatever the read
 * produced. If the camera permission is refused, the page is never loaded.
 */
package com.dormelor.citytaxit

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import app.model.AppHelper
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import app.res.LayoutResourceIds
import app.res.ResourceIds

class OnlineSignUp : AppCompatActivity() {
    lateinit var context: Context
    lateinit var helper: AppHelper
    lateinit var webView: WebView
    private var phone: String? = null
    lateinit var deviceId: String
    lateinit var deviceInfo: Array<String>
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; a result is acted
     * on only when its code matches this one.
     */
    private val permissionRequestCode = 1001

    // Location
    private var latitude: String? = null
    private var longitude: String? = null

    // Ask for the camera permission before loading the sign-up page
    private fun checkCameraPermission() {
        // When the permission is missing, loading is deferred to onRequestPermissionsResult
        // instead of happening here.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), permissionRequestCode)
        } else {
            loadWebView()
        }
    }

    // Read the last known location, then load the sign-up page
    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // lastLocation can be null, or its read can fail. In that case latitude and longitude
            // stay null and are sent as empty values.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                location?.let {
                    latitude = it.latitude.toString()
                    longitude = it.longitude.toString()
                }
                // Runs whether or not a location was returned, so a successful read with a null
                // location still moves on to the camera step.
                checkCameraPermission()
            }.addOnFailureListener { checkCameraPermission() }
        } else {
            checkCameraPermission()
        }
    }

    // Query string with the device data, the phone and the coordinates
    private fun buildQueryUrl(): String {
        // deviceInfo must hold at least four entries, because indexes 0, 1 and 3 are read. mapOf
        // keeps insertion order, so the parameters appear in the URL in this order.
        val params: Map<String, String> = mapOf(
            "device_id" to deviceId,
            "so" to deviceInfo[3],
            "make" to deviceInfo[0],
            "reference" to deviceInfo[1],
            "phone" to (phone ?: ""),
            "latitude" to (latitude ?: ""),
            "longitude" to (longitude ?: "")
        )

        return encodeParams(params)
    }

    // URL-encodes each key and value and joins them with "&"
    private fun encodeParams(params: Map<String, String>): String {
        // Example: phone "+1 555" becomes "phone=%2B1+555", since URLEncoder turns "+" into "%2B"
        // and a space into "+"; null fields arrive here as "" and give "latitude=".
        return params.entries.map { "${URLEncoder.encode(it.key, StandardCharsets.UTF_8.toString())}=${URLEncoder.encode(it.value, StandardCharsets.UTF_8.toString())}" }.joinToString("&")
    }


    // Bind the web view
    private fun initWebView() {
        // Must run before loadWebView, which uses the lateinit webView.
        webView = findViewById(ResourceIds.webView)
    }


    // Configure the web view and open the sign-up page
    private fun loadWebView() {
        webView.webViewClient = WebViewClient()
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        val url = "https://vinculation.example?${buildQueryUrl()}"
        // Parsed from the same URL that is loaded, so origin checks compare against the sign-up
        // page itself.
        val pageUri = Uri.parse(url)

        webView.webChromeClient = object : WebChromeClient() {
            // Grant the resources the sign-up page asks for; deny requests from other origins
            private fun grantRequest(request: PermissionRequest?) {
                if (request == null) return
                val origin = request.origin
                // An origin is accepted only if scheme, host and port all match; Uri.getPort gives
                // -1 when no port is written, so a page and an origin that both omit the port
                // still match.
                if (origin != null &&
                    origin.scheme == pageUri.scheme &&
                    origin.host == pageUri.host &&
                    origin.port == pageUri.port
                ) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                // The grant or deny call is posted to the UI thread.
                runOnUiThread { grantRequest(request) }
            }
        }
        webView.loadUrl(url)
    }

    // Initialize
    private fun initialize() {
        context = this
        helper = AppHelper()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Read once here; buildQueryUrl reuses these values every time the page is loaded.
        deviceId = helper.getDeviceId(context)
        deviceInfo = helper.getDeviceInfo()
        // Null when the intent has no "phone" extra; it is then sent as an empty value.
        phone = intent.getStringExtra("phone")
    }

    // Start the layout from XML
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResourceIds.activityOnlineSignUp)
        initialize()
        initWebView()
        // Called last because it needs fusedLocationClient from initialize and, through
        // loadWebView, the webView bound by initWebView.
        requestLocation()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because only the camera permission is requested; an
        // empty array (a cancelled dialog) or a denial leaves the page unloaded.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadWebView()
        }
    }
}
