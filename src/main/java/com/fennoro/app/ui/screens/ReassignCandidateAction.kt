/*
 * Reassigns the reported photo to the chosen candidate cat once the user confirms.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fennoro.app.data.CatCandidate
import com.fennoro.app.data.Photo
import com.fennoro.app.data.ReportResult

internal class ReassignCandidateAction(
    private val candidate: CatCandidate,
    private val confirmCandidate: MutableState<CatCandidate?>,
    private val photo: Photo,
    private val submitting: MutableState<Boolean>,
    private val reportError: MutableState<String>,
    private val context: Context,
    private val result: MutableState<ReportResult?>,
) : () -> Unit {
    override fun invoke() {
        val cat = candidate.cat
        // The confirmation is cleared before submitReport runs, so the dialog closes at once. The
        // report is sent with kind reassign and the candidate's cat id.
        confirmCandidate.value = null
        submitReport(photo, submitting, reportError, context, result, "reassign", cat.id)
    }
}
