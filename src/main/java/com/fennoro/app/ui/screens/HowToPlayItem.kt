/*
 * Shows the step at a given list index as one row.
 */
package com.fennoro.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class HowToPlayItem(private val items: List<PlayStep>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within the list's bounds.
        HowToPlayRow(items[index])
    }
}
