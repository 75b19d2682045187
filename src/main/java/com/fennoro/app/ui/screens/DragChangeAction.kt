package com.fennoro.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragChangeAction(
    private val onDrag: (Float) -> Unit,
    private val dragX: Float,
    private val threshold: Float,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Consumed so other pointer handlers skip this drag. With threshold 100, offset stays
        // within -160..160.
        change.consume()
        // The drag is limited to 1.6 times the threshold in either direction.
        val next = (dragX + dragAmount).coerceIn(-threshold * 1.6f, threshold * 1.6f)
        onDrag(next)
    }
}
