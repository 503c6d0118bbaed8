package verification

import android.content.Context
import app.model.AppHelper
import app.net.ApiClient
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Sends a verification code to a phone through a channel ("whatsapp" or "sms") and checks the
 * code typed back, both on the payment server.
 */
class PhoneVerifier(private val requester: ApiClient, private val context: Context) {
    private val helper = AppHelper()

    fun sendCode(channel: String, phone: String, success: (String) -> Unit, error: (VolleyError) -> Unit) {
        post("/phone/code", mapOf("channel" to channel, "phone" to phone), success, error)
    }

    fun verifyCode(code: String, phone: String, success: (String) -> Unit, error: (VolleyError) -> Unit) {
        post("/phone/verify", mapOf("code" to code, "phone" to phone), success, error)
    }

    private fun post(path: String, params: Map<String, String>, success: (String) -> Unit, error: (VolleyError) -> Unit) {
        requester.post(helper.getPaymentUrl(context) + path, HashMap(params), helper.buildHeaders(context),
            Response.Listener<Any?> { success(it as String) }, Response.ErrorListener { error(it) })
    }
}
