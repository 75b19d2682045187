package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState
import com.fennoro.app.R

class CatVoteCallback(private val context: android.content.Context, private val loadDetail: () -> Unit, private val voting: MutableState<Boolean>, private val voteError: MutableState<String?>) : retrofit2.Callback<com.fennoro.app.data.JudgeResult> {
    override fun onResponse(call: retrofit2.Call<com.fennoro.app.data.JudgeResult>, response: retrofit2.Response<com.fennoro.app.data.JudgeResult>) {
        // Reset before branching so voting ends on every response outcome.
        voting.value = false
        if (response.isSuccessful && response.body() != null) {
            // Only a successful response with a body reloads detail; voteError is not cleared
            // here.
            loadDetail.invoke()
        } else {
            val code = response.code()
            val detail = context.getString(R.string.err_http, code)
            voteError.value = context.getString(R.string.validation_vote_failed, detail)
        }
    }

    override fun onFailure(call: retrofit2.Call<com.fennoro.app.data.JudgeResult>, t: Throwable) {
        voting.value = false
        // Both failure paths share one message, differing only in detail text.
        val msg = t.message ?: context.getString(R.string.err_network_unavailable)
        voteError.value = context.getString(R.string.validation_vote_failed, msg)
    }
}
