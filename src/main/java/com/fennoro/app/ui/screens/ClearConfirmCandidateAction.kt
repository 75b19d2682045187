/*
 * Clears the pending candidate confirmation by setting the shared state to null when invoked.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

import com.fennoro.app.data.CatCandidate

internal class ClearConfirmCandidateAction(
    private val confirmCandidate: MutableState<CatCandidate?>,
) : () -> Unit {
    override fun invoke() {
        confirmCandidate.value = null
    }
}
