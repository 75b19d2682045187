/*
 * Handles the server's reply to a confirmation request and updates the screen state. On success it
 * refreshes the view model and session, clears the pending identification and name input, and
 * branches on the photo's moderation status. Moderated outcomes record the status and stay on the
 * screen, while any other status records the awarded points and calls onFinished.
 */
package com.fennoro.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fennoro.app.R
import com.fennoro.app.data.ConfirmResult
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ConfirmCallback(
    private val context: Context,
    private val appViewModel: AppViewModel,
    private val session: Session,
    private val onFinished: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val resultState: MutableState<IdentifyResult?>,
    private val nameInputState: MutableState<String>,
    private val lastPointsState: MutableState<Int?>,
    private val moderationStatusState: MutableState<String?>,
) : Callback<ConfirmResult> {

    override fun onResponse(call: Call<ConfirmResult>, response: Response<ConfirmResult>) {
        // Cleared first, so every outcome, success or error, ends the busy state.
        busyState.value = false
        val body = response.body()
        // A 2xx code with an empty body is treated as an error as well.
        if (response.isSuccessful && body != null) {
            appViewModel.refreshAll()
            session.refresh()
            resultState.value = null
            nameInputState.value = ""
            // Each of "rejected", "pending" and "hidden" stores that same word as the status and
            // shows no points. None of them calls onFinished.
            when (body.photoStatus) {
                "rejected" -> {
                    lastPointsState.value = null
                    moderationStatusState.value = "rejected"
                }
                "pending" -> {
                    lastPointsState.value = null
                    moderationStatusState.value = "pending"
                }
                "hidden" -> {
                    lastPointsState.value = null
                    moderationStatusState.value = "hidden"
                }
                else -> {
                    // Any other status counts as accepted and shows the awarded points.
                    lastPointsState.value = body.pointsAwarded
                    moderationStatusState.value = null
                    onFinished()
                }
            }
        } else {
            // Shows the HTTP status code, e.g. 200 when a successful reply has no body.
            errorState.value = context.getString(R.string.err_http, response.code())
        }
    }

    override fun onFailure(call: Call<ConfirmResult>, t: Throwable) {
        busyState.value = false
        // Uses the throwable's message and falls back to a generic network string when it is null.
        errorState.value = t.message ?: context.getString(R.string.err_network_unavailable)
    }
}
