/*
 * A callback that closes the contest confirmation by setting its state to false, without sending
 * anything.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ContestDismissAction(
    private val contestConfirmState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        contestConfirmState.value = false
    }
}
