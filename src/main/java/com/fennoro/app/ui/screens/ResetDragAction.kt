package com.fennoro.app.ui.screens

internal class ResetDragAction(
    private val onDrag: (Float) -> Unit,
) : () -> Unit {
    /**
     * Puts the drag offset back to zero without recording a verdict.
     */
    override fun invoke() {
        onDrag(0f)
    }
}
