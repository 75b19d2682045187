/*
 * Retrofit callback that fills the cat detail state. A successful response with a body replaces
 * the detail and clears the error. An HTTP or transport failure sets only the error, so any detail
 * already shown stays.
 */
package com.fennoro.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fennoro.app.R
import com.fennoro.app.data.Cat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CatDetailLoadCallback(private val context: Context, private val detail: MutableState<Cat?>, private val detailError: MutableState<String?>) : Callback<Cat> {
    override fun onResponse(call: Call<Cat>, response: Response<Cat>) {
        val full = response.body()
        // A success with a null body also takes the else branch and reports its status code.
        if (response.isSuccessful && full != null) {
            detail.value = full
            detailError.value = null
        } else {
            val code = response.code()
            detailError.value = context.getString(R.string.cat_err_photos_unavailable, code)
        }
    }

    override fun onFailure(call: Call<Cat>, t: Throwable) {
        // Uses a short network message when the throwable has no message of its own.
        val msg = t.message ?: context.getString(R.string.err_network_short)
        detailError.value = context.getString(R.string.cat_err_photos_reason, msg)
    }
}
