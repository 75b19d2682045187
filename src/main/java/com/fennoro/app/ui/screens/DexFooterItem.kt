/*
 * Renders the grid footer from the cat list and the first leaderboard entry's pseudo and points.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.fennoro.app.data.Cat
import com.fennoro.app.ui.AppViewModel

internal class DexFooterItem(
    private val appViewModel: AppViewModel,
    private val cats: List<Cat>,
    private val onOpenMap: () -> Unit,
) {
    @Composable
    fun Content(item: LazyGridItemScope) {
        // Both values are null when there is no leaderboard or it has no entries.
        val leader = appViewModel.leaderboard?.entries?.firstOrNull()
        DexFooter(cats, leader?.pseudo, leader?.points, onOpenMap)
    }
}
