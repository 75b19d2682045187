/*
 * Sort options for a list, each holding the string resource id of its label.
 */
package com.fennoro.app.ui.screens

import com.fennoro.app.R

internal enum class DexSort(val label: Int) {
    Power(R.string.gallery_sort_power),
    Rarity(R.string.gallery_sort_rarity),
    Recent(R.string.gallery_sort_recent),
}
