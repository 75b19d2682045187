/*
 * Navigation position: a tab, or a cat's detail screen.
 */
package com.fennoro.app.ui

sealed interface Route {
    data class Tab(val destination: Destination) : Route
    data class CatDetail(
        val catId: Int,
        val from: Destination,
    ) : Route

    /**
     * A detail route reports its originating tab.
     */
    val tab: Destination
        get() = when (this) {
            is Tab -> destination
            is CatDetail -> from
        }
}
