/*
 * A callback that puts its stored suggestion into the name field through onNameChange.
 */
package com.fennoro.app.ui.screens

internal class ResultSuggestionAction(
    private val onNameChange: (String) -> Unit,
    private val suggestion: String
) : () -> Unit {
    override fun invoke() {
        onNameChange(suggestion)
    }
}
