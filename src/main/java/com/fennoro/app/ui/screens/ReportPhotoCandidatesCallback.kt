/*
 * Handles the reply when loading candidate cats for a reported photo. It fills either the
 * candidate list or an error message.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fennoro.app.R
import com.fennoro.app.data.CandidateList
import com.fennoro.app.data.CatCandidate

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportPhotoCandidatesCallback internal constructor(
    private val context: Context,
    private val loading: MutableState<Boolean>,
    private val candidates: MutableState<List<CatCandidate>>,
    private val loadError: MutableState<String>,
) : Callback<CandidateList> {
    override fun onResponse(call: Call<CandidateList>, response: Response<CandidateList>) {
        // Loading is cleared first in both outcomes, so the spinner stops whether the request
        // succeeds or fails.
        loading.value = false
        val body = response.body()
        if (response.isSuccessful && body != null) {
            candidates.value = body.candidates
        } else {
            // A non-success reply or an empty body leaves the previous candidates in place. The
            // error text shows the HTTP code, for example 404.
            loadError.value = context.getString(R.string.report_err_candidates, response.code())
        }
    }

    override fun onFailure(call: Call<CandidateList>, t: Throwable) {
        loading.value = false
        loadError.value = t.message ?: context.getString(R.string.err_network_unavailable)
    }
}
