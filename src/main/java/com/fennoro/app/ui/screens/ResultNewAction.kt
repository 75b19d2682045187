/*
 * A callback that confirms the capture as new, whatever the result.
 */
package com.fennoro.app.ui.screens

internal class ResultNewAction(
    private val onConfirm: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onConfirm("new")
    }
}
