package com.fennoro.app.ui

import androidx.compose.runtime.MutableState

/**
 * Makes a handler that switches the shared route to the Map tab.
 */
val goMap: (MutableState<Route>) -> () -> Unit = { route -> { route.value = Route.Tab(Destination.Map) } }
