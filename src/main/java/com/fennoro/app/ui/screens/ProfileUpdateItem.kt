/*
 * Drives an update row from an updater's state, launching each check or install in a held
 * coroutine scope.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fennoro.app.data.Updater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ProfileUpdateItem(
    private val updater: Updater,
    private val scope: CoroutineScope,
) {
    /**
     * The LazyItemScope parameter shadows the field, so the callbacks use this.scope to reach the
     * coroutine scope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = UpdateRow(
        state = updater.state,
        onCheck = { this.scope.launch { updater.check() } },
        onInstall = { this.scope.launch { updater.install() } },
    )
}
