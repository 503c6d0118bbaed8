/*
 * Shows the details of one past service passed in the intent and draws its route on a map.
 * onCreate sets up Mapbox before inflating the layout, creates the context and clients, then fills
 * the text views from the ServiceHistory extra. The map is requested on every resume; once it
 * arrives, the streets style is set. When the style loads, rotation and tilt are disabled and the
 * encoded route is decoded, centered and drawn. Every lifecycle callback is forwarded to the
 * MapView, and mapboxMap stays null until the first map callback.
 */
package com.dormelor.citytaxit

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import app.net.ApiClient
import app.model.ServiceHistory
import app.net.ServiceRequester

class ServiceHistoryDetail : AppCompatActivity() {

    private var mapView: MapView? = null
    /**
     * Set in onMapReady and null before it. Until then the zoom handlers' !! throws, the exception
     * is caught, and the buttons do nothing.
     */
    private var mapboxMap: MapboxMap? = null

    lateinit var context: Context
    lateinit var requests: ServiceRequester
    lateinit var client: ApiClient
    lateinit var serviceHistory: ServiceHistory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView because the layout contains a MapView, which needs the
        // Mapbox instance set up first.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token))
        setContentView(R.layout.service_history_detail_lay)
        initMapView(savedInstanceState)
        // Must run before readIntentExtras: bindDetails reads context for the time unit, and
        // reading the lateinit earlier would throw.
        initDependencies()
        readIntentExtras()
        bindZoomButtons()
    }

    private fun readIntentExtras() {
        // The extra must be a ServiceHistory. If it is missing, casting null to the non-null type
        // throws during onCreate.
        serviceHistory = (intent.getSerializableExtra("serviceHistory") as ServiceHistory)
        bindDetails()
    }

    private fun initMapView(savedInstanceState: Bundle?) {
        mapView = findViewById(R.id.map_view)
        // Receives the saved state before any of the other lifecycle calls forwarded below.
        mapView?.onCreate(savedInstanceState)
    }

    private fun disableGestures() {
        try {
            val settings = mapboxMap?.uiSettings
            // Only rotation and tilt are turned off, so panning and pinch zoom still work.
            settings?.setRotateGesturesEnabled(false)
            settings?.setTiltGesturesEnabled(false)
        } catch (exception: Exception) {
        }
    }

    private fun bindZoomButtons() {
        val zoomInButton: ImageView = findViewById(R.id.zoom_in)
        val zoomOutButton: ImageView = findViewById(R.id.zoom_out)
        zoomInButton.setOnClickListener { zoomIn(this, it) }
        zoomOutButton.setOnClickListener { zoomOut(this, it) }
    }

    private fun zoomIn(activity: ServiceHistoryDetail, view: View) {
        try {
            val mapboxMap = activity.mapboxMap!!
            val latitude = mapboxMap.cameraPosition.target.latitude
            val longitude = mapboxMap.cameraPosition.target.longitude
            val location = LatLng(latitude, longitude)
            // Keeps the current center and adds one level, so zoom 12.0 becomes 13.0. The Float
            // round trip keeps about seven significant digits.
            val zoom = mapboxMap.cameraPosition.zoom + 1

            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoom.toFloat().toDouble())
            mapboxMap.moveCamera(cameraUpdate)
        } catch (exception: Exception) {
        }
    }

    private fun zoomOut(activity: ServiceHistoryDetail, view: View) {
        try {
            val mapboxMap = activity.mapboxMap!!
            val latitude = mapboxMap.cameraPosition.target.latitude
            val longitude = mapboxMap.cameraPosition.target.longitude
            val location = LatLng(latitude, longitude)
            // Same as zoomIn but one level lower, so 12.0 becomes 11.0. moveCamera jumps without
            // animation.
            val zoom = mapboxMap.cameraPosition.zoom - 1

            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoom.toFloat().toDouble())
            mapboxMap.moveCamera(cameraUpdate)
        } catch (exception: Exception) {
        }
    }

    private fun onMapReady(activity: ServiceHistoryDetail, mapboxMap: MapboxMap) {
        activity.mapboxMap = mapboxMap
        val style = "mapbox://styles/mapbox/streets-v11"
        // The lambda runs only after the style has loaded, so the gestures and the route wait for
        // it.
        mapboxMap.setStyle(style) { style -> onStyleLoaded(activity, style) }
    }

    private fun onStyleLoaded(activity: ServiceHistoryDetail, style: Style) {
        activity.disableGestures()
        activity.drawRoute(activity.serviceHistory.serviceRoute)
    }

    private fun bindDetails() {
        val originText = serviceHistory.address
        val destinationText = serviceHistory.destinationAddress
        val userNameText = serviceHistory.userName
        val ratingText = serviceHistory.rating
        val timeText = serviceHistory.time
        val dateText = serviceHistory.date
        val methodText = serviceHistory.paymentMethod
        val promoCodeText = serviceHistory.promotionalCode
        val valueText = serviceHistory.serviceValue

        findViewById<TextView>(R.id.origin_address).text = originText
        val destinationView = findViewById<TextView>(R.id.destination_address)
        destinationView.text = destinationText
        // A null or empty destination hides both the address and its icon. Nothing here makes them
        // visible again.
        if (destinationText.isNullOrEmpty()) {
            destinationView.visibility = View.GONE
            findViewById<ImageView>(R.id.destination_icon).visibility = View.GONE
        }

        findViewById<TextView>(R.id.user_name).text = userNameText

        val ratingTextView = findViewById<TextView>(R.id.rating)
        // Null or empty shows "NA". The promo code below follows the same rule.
        ratingTextView.text = if (ratingText.isNullOrEmpty()) {
            "NA"
        } else {
            ratingText
        }

        // A time of "15" is shown as "15" followed by a space and the time_unit string.
        findViewById<TextView>(R.id.service_time).text = "$timeText ${context.getString(R.string.time_unit)}"
        findViewById<TextView>(R.id.service_date).text = dateText
        findViewById<TextView>(R.id.payment_method).text = methodText

        val promoCodeTextView = findViewById<TextView>(R.id.promo_code)
        promoCodeTextView.text = if (promoCodeText.isNullOrEmpty()) {
            "NA"
        } else {
            promoCodeText
        }

        findViewById<TextView>(R.id.service_value).text = valueText
    }

    private fun drawRoute(route: String?) {
        try {
            // The route is decoded at precision 5, meaning five decimal places per coordinate. A
            // null route decodes as "" and gives no points, and with fewer than two points build
            // throws, so the catch leaves the map without a route.
            val points = PolylineUtils.decode(route ?: "", 5)
            val latLng = mutableListOf<LatLng>()
            for (i in 0 until points.size) {
                val point = points[i]
                latLng.add(LatLng(point.latitude(), point.longitude()))
            }

            val bounds = LatLngBounds.Builder().includes(latLng).build()
            // Centers on the middle of the route's bounding box at a fixed zoom of 12, whatever
            // the route's length.
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(bounds.center, 12.0)
            mapboxMap!!.moveCamera(cameraUpdate)

            val polyLineOptions = PolylineOptions()
                .addAll(latLng)
                .width(5f)
                .color(ContextCompat.getColor(context, R.color.colorPrimary))
            mapboxMap!!.addPolyline(polyLineOptions)

        } catch (exception: Exception) {
        }
    }

    private fun initDependencies() {
        context = this
        client = ApiClient(context)
        requests = ServiceRequester(context)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
        try {
            // Runs on every resume, so each return to the screen repeats the style load, the
            // gesture settings and the route drawing.
            mapView?.getMapAsync { onMapReady(this, it) }
        } catch (exception: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

}
