package com.fennoro.app.ui

/**
 * Negates a third of its input, truncating toward zero: 90 gives -30, 10 gives -3.
 */
val AppRootOffsetNegThirdIn = { it: Int -> -it / 3 }
