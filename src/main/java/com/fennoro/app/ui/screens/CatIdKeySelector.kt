/*
 * Maps a Cat to its Int id; equal ids give equal results.
 */
package com.fennoro.app.ui.screens

import com.fennoro.app.data.Cat

internal object CatIdKeySelector : (Cat) -> Int {
    override fun invoke(cat: Cat): Int = cat.id
}
