/*
 * Handles the reply when fetching the next review task. It turns that reply into a ReviewState and
 * updates the count of remaining tasks. A successful reply with a body sets remaining and then
 * picks Ready or Empty. Anything else becomes Failed with a message.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fennoro.app.R
import com.fennoro.app.data.ReviewNext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoadNextCallback internal constructor(
    private val context: Context,
    private val remaining: MutableState<Int>,
    private val state: MutableState<ReviewState>,
) : Callback<ReviewNext> {
    override fun onResponse(call: Call<ReviewNext>, response: Response<ReviewNext>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            // Remaining is updated even when no task comes back, so an Empty screen still shows
            // the server's count.
            remaining.value = body.remaining
            state.value = if (body.task != null) {
                ReviewState.Ready(body.task)
            } else {
                ReviewState.Empty
            }
        } else {
            state.value = ReviewState.Failed(context.getString(R.string.err_http, response.code()))
        }
    }

    override fun onFailure(call: Call<ReviewNext>, t: Throwable) {
        state.value = ReviewState.Failed(t.message ?: context.getString(R.string.err_network_unavailable))
    }
}
