/*
 * Handles the server reply after the user submits a verdict on a review task. On success it
 * records the result and verdict, adds one to today's judgement count and resets the swipe offset.
 * It then refreshes stats through the view model and loads the next task. Otherwise it sets
 * submitError and keeps the current task.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fennoro.app.R
import com.fennoro.app.data.JudgeResult
import com.fennoro.app.ui.AppViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubmitJudgementCallback internal constructor(
    private val context: Context,
    private val verdict: String,
    private val appViewModel: AppViewModel,
    private val loadNext: () -> Unit,
    private val submitting: MutableState<Boolean>,
    private val submitError: MutableState<String?>,
    private val lastResult: MutableState<JudgeResult?>,
    private val lastVerdict: MutableState<String?>,
    private val judgedToday: MutableState<Int>,
    private val dragX: MutableState<Float>,
) : Callback<JudgeResult> {
    override fun onResponse(call: Call<JudgeResult>, response: Response<JudgeResult>) {
        // Submitting is reset before branching, so the controls become usable again after either
        // outcome.
        submitting.value = false
        val result = response.body()
        if (response.isSuccessful && result != null) {
            lastResult.value = result
            lastVerdict.value = verdict
            judgedToday.value += 1
            dragX.value = 0f
            appViewModel.refreshReviewStats()
            // loadNext runs last, after dragX is back at 0, so the next task does not inherit the
            // old swipe offset.
            loadNext()
        } else {
            submitError.value = context.getString(R.string.review_err_not_saved_http, response.code())
        }
    }

    override fun onFailure(call: Call<JudgeResult>, t: Throwable) {
        submitting.value = false
        submitError.value = context.getString(
            R.string.review_err_not_saved,
            t.message ?: context.getString(R.string.err_network_unavailable),
        )
    }
}
