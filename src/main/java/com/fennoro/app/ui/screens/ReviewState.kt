/*
 * Review screen states: loading, a task ready, no tasks left, or failed with a message.
 */
package com.fennoro.app.ui.screens

import com.fennoro.app.data.ReviewTask

internal sealed interface ReviewState {
    object Loading : ReviewState

    data class Ready(val task: ReviewTask) : ReviewState

    object Empty : ReviewState

    data class Failed(val message: String) : ReviewState
}
