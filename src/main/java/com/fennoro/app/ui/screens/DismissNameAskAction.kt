/*
 * Closes the name prompt by setting the shared flag to false.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissNameAskAction(
    private val askName: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        askName.value = false
    }
}
