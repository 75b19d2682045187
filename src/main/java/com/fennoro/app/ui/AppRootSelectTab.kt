package com.fennoro.app.ui

import androidx.compose.runtime.MutableState

/**
 * Makes a handler that shows whichever tab destination it is given.
 */
val selectTab: (MutableState<Route>) -> (Destination) -> Unit = { route -> { route.value = Route.Tab(it) } }
