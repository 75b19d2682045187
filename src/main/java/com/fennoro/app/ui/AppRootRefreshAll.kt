/*
 * Makes a handler that reloads the view model, then the session, then shows the Map tab.
 */
package com.fennoro.app.ui

import androidx.compose.runtime.MutableState
import com.fennoro.app.data.Session

val refreshAll: (AppViewModel, Session, MutableState<Route>) -> () -> Unit = { appViewModel, session, route ->
    {
        appViewModel.refreshAll()
        session.refresh()
        route.value = Route.Tab(Destination.Map)
    }
}
