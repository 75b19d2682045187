/*
 * Adapts a Compose error-text state into a plain callback that overwrites its value.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CaptureErrorSetter(
    private val errorState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        errorState.value = value
    }
}
