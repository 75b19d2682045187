package com.fennoro.app.ui

import androidx.compose.runtime.MutableState

/**
 * Makes a handler that opens a cat detail by id, with Gallery as its return tab.
 */
val openGallery: (MutableState<Route>) -> (Int) -> Unit = { route -> { route.value = Route.CatDetail(it, Destination.Gallery) } }
