/*
 * Retrofit callback for a vote. It always clears the voting flag. A successful response with a
 * body triggers a detail reload. Any other outcome stores a vote-failed message built from the
 * HTTP code or the failure's message.
 */
package com.fennoro.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fennoro.app.R
import com.fennoro.app.data.JudgeResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CatVoteCallback(private val context: Context, private val loadDetail: () -> Unit, private val voting: MutableState<Boolean>, private val voteError: MutableState<String?>) : Callback<JudgeResult> {
    override fun onResponse(call: Call<JudgeResult>, response: Response<JudgeResult>) {
        // Cleared before branching so the busy state ends whatever the outcome.
        voting.value = false
        if (response.isSuccessful && response.body() != null) {
            loadDetail()
        } else {
            val code = response.code()
            val detail = context.getString(R.string.err_http, code)
            voteError.value = context.getString(R.string.validation_vote_failed, detail)
        }
    }

    override fun onFailure(call: Call<JudgeResult>, t: Throwable) {
        voting.value = false
        // Uses a generic network message when the throwable has no message of its own.
        val msg = t.message ?: context.getString(R.string.err_network_unavailable)
        voteError.value = context.getString(R.string.validation_vote_failed, msg)
    }
}
