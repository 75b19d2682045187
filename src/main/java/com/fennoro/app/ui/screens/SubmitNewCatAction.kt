/*
 * Submits the reported photo as a new cat, using the name the user typed.
 */
package com.fennoro.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fennoro.app.data.Photo
import com.fennoro.app.data.ReportResult

internal class SubmitNewCatAction(
    private val nameInput: MutableState<String>,
    private val askName: MutableState<Boolean>,
    private val photo: Photo,
    private val submitting: MutableState<Boolean>,
    private val reportError: MutableState<String>,
    private val context: Context,
    private val result: MutableState<ReportResult?>,
) : () -> Unit {
    override fun invoke() {
        // The name is trimmed, so "  Tom " goes out as "Tom". The prompt closes before
        // submitReport is called with kind new_cat.
        val name = nameInput.value.trim()
        askName.value = false
        submitReport(photo, submitting, reportError, context, result, "new_cat", name = name)
    }
}
