package com.fennoro.app.ui.screens

import androidx.compose.runtime.Composable
import com.fennoro.app.data.Updater
import kotlinx.coroutines.launch

private class ProfileUpdateItem(
    private val updater: Updater,
    private val scope: kotlinx.coroutines.CoroutineScope,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) = UpdateRow(
        state = updater.state,
        onCheck = { this.scope.launch { updater.check() } },
        onInstall = { this.scope.launch { updater.install() } },
    )
}
