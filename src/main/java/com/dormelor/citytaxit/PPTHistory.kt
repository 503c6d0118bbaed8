/*
 * Fetches subscription records from a payment endpoint and lists them in a RecyclerView. onCreate
 * calls initialize, then loadSubscriptions, which shows a progress dialog and sends the request;
 * the success callback parses a JSON array into PurchasePart objects and binds them to the
 * adapter. An empty array, a parse failure and a request error each hide the progress dialog and
 * show an alert instead. listPPT is assigned only when the array is non-empty, and
 * setupRecyclerView reads it only on that path.
 */
package com.dormelor.citytaxit

import app.adapters.PartsAdapter
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import app.model.AppHelper
import app.model.PurchasePart
import app.net.ServiceRequester
import org.json.JSONArray
import org.json.JSONException
import app.res.LayoutResourceIds
import app.res.ResourceIds
import app.res.StringIds

class PPTHistory : AppCompatActivity() {
    lateinit var context: Context
    lateinit var helper: AppHelper
    lateinit var request: ServiceRequester
    /**
     * Assigned by showProgress; hideProgress ignores any exception, so calling it before the
     * dialog exists (an unset lateinit) or after it has been dismissed does nothing.
     */
    lateinit var pd: ProgressDialog

    // Variables
    lateinit var listPPT: MutableList<PurchasePart>
    lateinit var mRecyclerView: RecyclerView
    /**
     * One adapter instance is kept for the activity's lifetime; setupRecyclerView hands it the
     * current list.
     */
    private val adapter = PartsAdapter()

    // Load the subscriptions from the API
    private fun loadSubscriptions() {
        showProgress()
        // The endpoint is the payment base URL plus "/ppt-subscriptions", sent with the headers
        // built by the helper.
        request.sendRequest(
            helper.getPaymentUrl(context) + "/ppt-subscriptions",
            helper.buildHeaders(context),
            { response -> parseSubscriptions(this, response) },
            { error -> onRequestError(this, error) }
        )
    }

    // Parse the subscriptions
    private fun parseSubscriptions(history: PPTHistory, response: String) {
        // Hiding the dialog first means every outcome below closes it.
        history.hideProgress()
        try {
            // The body must be a JSON array; an object or malformed text throws JSONException and
            // ends in the error dialog.
            val responseArray = JSONArray(response)
            if (responseArray.length() > 0) {
                // A new list is created on each parse, so a second load replaces earlier records
                // instead of appending to them.
                history.listPPT = arrayListOf()
                for (i in 0 until responseArray.length()) {
                    // Parse the response into a JSON Object
                    val responseObject = responseArray.getJSONObject(i)

                    // Get the data
                    val id = responseObject.getString("id")
                    val startDate = responseObject.getString("start_date")
                    val endDate = responseObject.getString("end_date")
                    val createdAt = responseObject.getString("created_at")
                    val promotional = responseObject.getString("promotional")

                    // Build the part
                    val part = PurchasePart(id, startDate, endDate, createdAt, promotional)
                    history.listPPT.add(part)
                }
                // Show the list of subscriptions
                showList()
            } else {
                // No subscriptions
                history.helper.showSimpleDialog(
                    history.getString(StringIds.alertTitle),
                    history.getString(StringIds.noSubscriptions),
                    history.getString(StringIds.acept), history
                )
            }
        } catch (e: JSONException) {
            // Show the error
            history.helper.showSimpleDialog(
                history.getString(StringIds.alertTitle),
                history.getString(StringIds.requestError),
                history.getString(StringIds.acept), history
            )
        }
    }

    // On request error
    private fun onRequestError(history: PPTHistory, error: VolleyError) {
        history.hideProgress()
        // Show the error
        history.helper.showSimpleDialog(
            history.getString(StringIds.alertTitle),
            history.getString(StringIds.requestError),
            history.getString(StringIds.acept), history
        )
    }

    // Show the list of subscriptions
    private fun showList() {
        setupRecyclerView()
    }

    // Initialize
    private fun initialize() {
        context = this
        helper = AppHelper()
        request = ServiceRequester(context)
    }

    // Hide the default loading
    fun hideProgress() {
        try {
            pd.dismiss()
        } catch (ignored: Exception) {
        }
    }

    // Show the default loading
    fun showProgress() {
        pd = ProgressDialog.show(
            context,
            resources.getString(StringIds.loadingTitle),
            resources.getString(StringIds.loadingMessage),
            true,
            false
        )
    }

    /**
     * Depends on listPPT having been set by parseSubscriptions.
     */
    fun setupRecyclerView() {
        mRecyclerView = findViewById(ResourceIds.vehicleList)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setItems(listPPT, this)
        mRecyclerView.adapter = adapter
    }

    // Start the layout from XML
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResourceIds.activityPptHistory)
        // This must run first, because showProgress uses context and loadSubscriptions uses helper
        // and request.
        initialize()
        loadSubscriptions()
    }
}
