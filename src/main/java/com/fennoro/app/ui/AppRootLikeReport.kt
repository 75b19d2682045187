package com.fennoro.app.ui

/**
 * Wraps a string callback in a lambda that forwards each message unchanged.
 */
val likeReport: ((String) -> Unit) -> (String) -> Unit = { report ->
    { it: String -> report(it) }
}
