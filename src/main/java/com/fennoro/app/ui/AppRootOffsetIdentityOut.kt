package com.fennoro.app.ui

/**
 * Returns its Int argument unchanged, like the { it } slide offsets in AppRootTransition.
 */
val AppRootOffsetIdentityOut = { it: Int -> it }
