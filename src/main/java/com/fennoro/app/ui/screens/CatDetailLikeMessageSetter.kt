/*
 * Callback that writes each string it receives into the like-message state, replacing the previous
 * value.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CatDetailLikeMessageSetter(private val likeMessage: MutableState<String>) : Function1<String, Unit> {
    override operator fun invoke(result: String) {
        likeMessage.value = result
    }
}
