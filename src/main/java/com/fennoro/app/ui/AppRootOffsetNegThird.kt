package com.fennoro.app.ui

/**
 * Negates a third of its input, truncating toward zero: 300 gives -100, 100 gives -33.
 */
val AppRootOffsetNegThird = { it: Int -> -it / 3 }
