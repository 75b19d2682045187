/*
 * Likes a cat through the view model, only for registered sessions, and lets the view model post
 * messages into the toast state.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

import com.fennoro.app.data.Cat
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel

internal class LikeAction(
    private val session: Session,
    private val appViewModel: AppViewModel,
    private val cat: Cat,
    private val toastState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // In an unregistered session this does nothing and shows no message.
        if (session.isRegistered()) appViewModel.like(cat.id, ToastSetter(toastState))
    }
}
