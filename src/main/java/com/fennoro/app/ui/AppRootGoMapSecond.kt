package com.fennoro.app.ui

import androidx.compose.runtime.MutableState

/**
 * Same as goMap: a handler that sets the route to the Map tab.
 */
val goMapSecond: (MutableState<Route>) -> () -> Unit = { route -> { route.value = Route.Tab(Destination.Map) } }
