package com.fennoro.app.ui.screens

internal class JudgingDragEndAction(
    private val dragX: Float,
    private val threshold: Float,
    private val onDragEnd: (String) -> Unit,
    private val onDrag: (Float) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Reaching the threshold counts: left gives "different", right "same"; shorter drags snap
        // back.
        val skip = when {
            dragX <= -threshold -> "different"
            dragX >= threshold -> "same"
            else -> null
        }
        if (skip != null) onDragEnd(skip) else onDrag(0f)
    }
}
