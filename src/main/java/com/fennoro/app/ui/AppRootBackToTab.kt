/*
 * Makes a handler that returns from a cat detail to the tab it came from.
 */
package com.fennoro.app.ui

import androidx.compose.runtime.MutableState

val backToTab: (Route, MutableState<Route>) -> () -> Unit = { target, route ->
    { route.value = Route.Tab((target as Route.CatDetail).from) }
}
