/*
 * Renders the grid cell at an index as a DexCard, with an open action that passes the cat's id and
 * a like action that can post messages through the shared toast state.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.fennoro.app.data.Cat
import com.fennoro.app.data.Session
import com.fennoro.app.ui.AppViewModel

internal class DexCardItem(
    private val items: List<Cat>,
    private val onOpenCat: (Int) -> Unit,
    private val session: Session,
    private val appViewModel: AppViewModel,
    private val toastState: MutableState<String>,
) {
    @Composable
    fun Content(item: LazyGridItemScope, index: Int) {
        // Index must lie within items, or the list lookup throws.
        val cat = items[index]
        DexCard(cat, OpenCatAction(onOpenCat, cat), LikeAction(session, appViewModel, cat, toastState))
    }
}
