/*
 * Writes each message into the shared toast state, replacing the previous one.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToastSetter(private val toastState: MutableState<String>) : (String) -> Unit {
    override fun invoke(message: String) {
        toastState.value = message
    }
}
