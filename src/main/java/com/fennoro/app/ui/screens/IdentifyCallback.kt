/*
 * Turns an identify request's outcome into calls on the supplied lambdas: first busy off, then
 * either a result or an error message. HTTP errors map 403 and 429 to their own strings, and any
 * other code to the generic server text with that code. Network failures put the throwable's
 * message into the network error text.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import com.fennoro.app.R
import com.fennoro.app.data.IdentifyResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class IdentifyCallback(
    private val onBusy: (Boolean) -> Unit,
    private val onError: (String) -> Unit,
    private val context: Context,
    private val onResult: (IdentifyResult?) -> Unit
) : Callback<IdentifyResult> {
    override fun onResponse(call: Call<IdentifyResult>, response: Response<IdentifyResult>) {
        onBusy(false)
        val body = response.body()
        // A successful status with a null body is reported as an error, not as a null result.
        if (response.isSuccessful && body != null) {
            onResult(body)
        } else {
            val message = when (response.code()) {
                403 -> context.getString(R.string.err_banned)
                429 -> context.getString(R.string.capture_err_rate_limited)
                else -> context.getString(R.string.err_server, response.code())
            }
            onError(message)
        }
    }

    override fun onFailure(call: Call<IdentifyResult>, t: Throwable) {
        onBusy(false)
        onError(context.getString(R.string.capture_err_network, t.message))
    }
}
