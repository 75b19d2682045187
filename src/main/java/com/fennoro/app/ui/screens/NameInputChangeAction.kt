/*
 * Copies each edit of the name text field into the shared name state.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NameInputChangeAction(
    private val nameInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameInput.value = value
    }
}
