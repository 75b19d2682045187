/*
 * Adapts a Boolean callback into writes of the shared busy flag.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState

internal class BusyUpdater(private val busyState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(busy: Boolean) {
        busyState.value = busy
    }
}
