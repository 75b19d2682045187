/*
 * Offset callback with an empty body, so every position it receives is discarded.
 */
package com.fennoro.app.ui.screens

import androidx.compose.ui.geometry.Offset

internal object CatDetailIgnoreOffset : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) { }
}
