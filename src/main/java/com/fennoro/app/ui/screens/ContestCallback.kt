/*
 * Handles the server's reply to a contest request by updating the Compose states the screen
 * observes. On success it closes the confirmation dialog, refreshes the shared view model and
 * session, clears the pending identify result, name input and points, and shows the server's
 * message. On an HTTP error or a network failure it closes the dialog and sets an error text
 * instead.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fennoro.app.R
import com.fennoro.app.data.ContestResult
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ContestCallback(
    private val context: Context,
    private val appViewModel: AppViewModel,
    private val session: Session,
    private val contestingState: MutableState<Boolean>,
    private val contestConfirmState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val resultState: MutableState<IdentifyResult?>,
    private val nameInputState: MutableState<String>,
    private val lastPointsState: MutableState<Int?>,
    private val contestNoticeState: MutableState<String?>
) : Callback<ContestResult> {
    override fun onResponse(call: Call<ContestResult>, response: Response<ContestResult>) {
        // Cleared first on every response, so the busy indicator stops whatever the outcome.
        contestingState.value = false
        val body = response.body()
        // A successful status with an empty body falls through to the error branch and reports the
        // status code.
        if (response.isSuccessful && body != null) {
            contestConfirmState.value = false
            appViewModel.refreshAll()
            session.refresh()
            resultState.value = null
            nameInputState.value = ""
            lastPointsState.value = null
            contestNoticeState.value = body.message
        } else {
            contestConfirmState.value = false
            // Only 403 gets the ban text; any other code, for example 500, fills the generic
            // server text with that number.
            val message = when (response.code()) {
                403 -> context.getString(R.string.contest_banned)
                else -> context.getString(R.string.err_server, response.code())
            }
            errorState.value = message
        }
    }

    override fun onFailure(call: Call<ContestResult>, t: Throwable) {
        contestingState.value = false
        contestConfirmState.value = false
        // A throwable with no message falls back to the localized network-unavailable text.
        val message = t.message ?: context.getString(R.string.err_network_unavailable)
        errorState.value = message
    }
}
