/*
 * When invoked, sends a contest for the current capture, marks the screen busy, and passes its
 * states to a ContestCallback that resolves the outcome. It only forwards; the callback clears the
 * busy flag on both success and failure.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fennoro.app.api.FennoRoApi
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel

internal class ContestRequestAction(
    private val captureId: String?,
    private val contestingState: MutableState<Boolean>,
    private val context: Context,
    private val appViewModel: AppViewModel,
    private val session: Session,
    private val contestConfirmState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val resultState: MutableState<IdentifyResult?>,
    private val nameInputState: MutableState<String>,
    private val lastPointsState: MutableState<Int?>,
    private val contestNoticeState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // With no capture id, this returns before setting the busy flag, so nothing is sent and no
        // spinner is left running.
        val id = captureId ?: return
        contestingState.value = true
        // enqueue runs the request asynchronously, so invoke returns while contestingState is
        // still true until the callback fires.
        FennoRoApi.instance
            .contest(FennoRoApi.plain(id))
            .enqueue(
                ContestCallback(
                    context = context,
                    appViewModel = appViewModel,
                    session = session,
                    contestingState = contestingState,
                    contestConfirmState = contestConfirmState,
                    errorState = errorState,
                    resultState = resultState,
                    nameInputState = nameInputState,
                    lastPointsState = lastPointsState,
                    contestNoticeState = contestNoticeState
                )
            )
    }
}
