/*
 * Lists the user's purchase orders from the payment server, lets the user create a new one, and
 * opens the returned checkout address in a browser. Each resume sends a GET for the list. The
 * response is parsed into purchaseOrders, which the single adapter displays, and an empty,
 * unreadable or failed response becomes one placeholder entry instead. The create button checks
 * the typed value against the helper's bounds and posts it. Both requests open the shared progress
 * dialog held in pd and close it in their callbacks.
 */
package com.dormelor.citytaxit

import app.adapters.PurchaseOrderAdapter
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.android.volley.VolleyError
import com.android.volley.Response
import app.model.AppHelper
import app.model.PurchaseOrder
import app.net.ApiClient
import org.json.JSONArray
import org.json.JSONObject

class PurchaseOrders : AppCompatActivity() {

    private lateinit var context: Context
    private lateinit var helper: AppHelper
    private lateinit var request: ApiClient
    private lateinit var pd: ProgressDialog
    /**
     * Replaced on every load and every parsed response. It holds either the parsed orders or one
     * placeholder whose description is the no-orders text.
     */
    private lateinit var purchaseOrders: MutableList<PurchaseOrder>
    private lateinit var mRecyclerView: RecyclerView
    /**
     * One adapter for the activity's lifetime. Each setupRecycler call hands it the current list
     * again.
     */
    private val adapter = PurchaseOrderAdapter()

    private lateinit var valueInput: TextInputEditText
    private lateinit var create: TextView
    /**
     * Inclusive bounds, read once in initServices. The click handler reads them only when a click
     * happens.
     */
    private var minValue = 0
    private var maxValue = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.purchase_orders_lay)
        initServices()
        bindViews()
        bindCreateClick()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so each return to this
        // screen sends a fresh GET.
        loadPurchaseOrders()
    }

    private fun initServices() {
        context = this@PurchaseOrders
        helper = AppHelper()
        request = ApiClient(context)
        minValue = helper.getMinRechargeValue(context)
        maxValue = helper.getMaxRechargeValue(context)
    }

    private fun bindViews() {
        valueInput = findViewById(R.id.value_input)
        create = findViewById(R.id.create_order)
    }

    private fun bindCreateClick() {
        create.setOnClickListener {
            val value = valueInput.text.toString()
            if (!value.isEmpty()) {
                // Gives null for anything that is not a whole number, such as "12.5". Null is
                // never in the range, so that input also gets the range dialog.
                val valueInt = value.toIntOrNull()
                // Both bounds are inclusive: with a minimum of 10 and a maximum of 50, the values
                // 10 and 50 pass and 51, or a number too long for an Int, shows the range dialog.
                if (valueInt in minValue..maxValue) {
                    // Posts the text as typed rather than the parsed Int, so "012" passes the
                    // check as 12 but is sent as "012".
                    createOrder(value)
                } else {
                    val message = getString(R.string.value_out_of_range, minValue.toString(), maxValue.toString())
                    helper.showSimpleDialog(getString(R.string.dialog_title), message, getString(R.string.dialog_accept), context)
                }
            } else {
                helper.showToast(getString(R.string.empty_value), context)
            }
        }
    }

    private fun loadPurchaseOrders() {
        showProgress()
        // Emptied before the request is sent. It stays empty until a success or error callback
        // fills it.
        purchaseOrders = mutableListOf()

        val errorListener = Response.ErrorListener { error -> onLoadError(this@PurchaseOrders, error) }
        val successListener = Response.Listener<String> { response -> onLoadSuccess(this@PurchaseOrders, response) }
        val url = "${helper.getPaymentUrl(context)}/purchase-orders"

        request.get(url, helper.buildHeaders(context), successListener, errorListener)
    }

    private fun onLoadSuccess(activity: PurchaseOrders, response: String) {
        activity.dismissProgress()
        activity.parseOrders(response)
    }

    private fun onLoadError(activity: PurchaseOrders, error: VolleyError?) {
        activity.dismissProgress()
        // A failed request shows the same placeholder as an empty list. The error itself is never
        // inspected.
        activity.showEmptyState()
    }

    private fun showProgress() {
        val title = resources.getString(R.string.progress_title)
        val msg = resources.getString(R.string.progress_message)
        // Indeterminate and not cancelable, so the dialog closes only through dismissProgress. One
        // still open from an earlier load is closed first, before its reference is replaced.
        dismissProgress()
        pd = ProgressDialog.show(context, title, msg, true, false)
    }

    private fun dismissProgress() {
        // pd is lateinit, so the call from the very first showProgress, before any dialog exists,
        // throws. That exception is swallowed here, as are any errors from dismiss.
        try {
            pd.dismiss()
        } catch (exception: Exception) {
        }
    }

    private fun parseOrders(response: String) {
        // A load that started before this one answered may have filled the list already.
        purchaseOrders = mutableListOf()
        try {
            val jsonArray = JSONArray(response)
            // An empty array, and any body that is not a JSON array, ends in the placeholder.
            // Every element needs all seven keys, because getString throws on a missing one, and
            // the catch then drops all orders parsed so far.
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    val `object` = jsonArray.getJSONObject(i)
                    purchaseOrders.add(
                        PurchaseOrder(
                            `object`.getString("id"),
                            `object`.getString("reference"),
                            `object`.getString("description"),
                            `object`.getString("expiration"),
                            `object`.getString("value"),
                            `object`.getString("currency"),
                            `object`.getString("checkout")
                        )
                    )
                }
                // Only a non-empty list reaches updateInputState. After a placeholder, the input
                // keeps whatever state the last successful load left.
                setupRecycler()
                updateInputState(jsonArray)
            } else {
                showEmptyState()
            }
        } catch (exception: Exception) {
            showEmptyState()
        }
    }

    private fun updateInputState(jsonArray: JSONArray) {
        // With more than four orders, creating another one only shows a notice
        if (jsonArray.length() > 4) {
            valueInput.isEnabled = false
            // Replaces the validating listener. The else branch restores it through
            // bindCreateClick, so five orders block creation and a later load with four enables it
            // again.
            create.setOnClickListener {
                val title = getString(R.string.dialog_title)
                val msg = getString(R.string.max_purchase_orders)
                helper.showSimpleDialog(title, msg, getString(R.string.dialog_accept), context)
            }
        } else {
            valueInput.isEnabled = true
            bindCreateClick()
        }
    }

    private fun showEmptyState() {
        val label = getString(R.string.no_purchase_orders)
        // Only description is given. The other PurchaseOrder fields keep their defaults.
        purchaseOrders = mutableListOf(PurchaseOrder(description = label))
        setupRecycler()
    }

    private fun setupRecycler() {
        // Looks up the list view and reapplies the layout manager and adapter on every call.
        mRecyclerView = findViewById(R.id.purchase_orders_list)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setOrders(purchaseOrders, this)
        mRecyclerView.adapter = adapter
    }

    private fun createOrder(value: String) {
        showProgress()

        val errorListener = Response.ErrorListener { error -> onCreateError(this@PurchaseOrders, error) }
        val successListener = Response.Listener<String> { response -> onOrderCreated(this@PurchaseOrders, response) }
        val url = "${helper.getPaymentUrl(context)}/purchase-orders"
        // The body has one field, value, holding the text exactly as the user typed it.
        val map = hashMapOf("value" to value)

        request.post(url, map, helper.buildHeaders(context), successListener, errorListener)
    }

    private fun onOrderCreated(activity: PurchaseOrders, response: String) {
        activity.dismissProgress()
        try {
            val jsonObject = JSONObject(response)
            // The checkout address sits inside the nested orderCreated object. A missing key or a
            // non-JSON body falls to the catch, which shows the helper's notice.
            val order = jsonObject.getJSONObject("orderCreated")
            activity.openCheckoutUrl(order.getString("checkout"))
        } catch (exception: Exception) {
            activity.helper.showNotice(activity.context)
        }
    }

    private fun onCreateError(activity: PurchaseOrders, error: VolleyError?) {
        activity.dismissProgress()
        // Shows the same notice as an unreadable success response, and the list is not reloaded.
        activity.helper.showNotice(activity.context)
    }

    private fun openCheckoutUrl(url: String) {
        try {
            var formatedUrl = url

            if (!formatedUrl.startsWith("http://") && !formatedUrl.startsWith("https://")) {
                formatedUrl = "https://$url"
            }

            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(formatedUrl))
            // If no app can open the intent, startActivity throws and the empty catch swallows it,
            // so nothing visible happens.
            context.startActivity(browserIntent)
        } catch (exception: Exception) { }
    }

}
