/*
 * Opens a cat by passing its id to the callback.
 */
package com.fennoro.app.ui.screens

import com.fennoro.app.data.Cat

internal class OpenCatAction(private val onOpenCat: (Int) -> Unit, private val cat: Cat) : () -> Unit {
    override fun invoke() = onOpenCat(cat.id)
}
