package com.fennoro.app.ui

/**
 * Makes a handler that likes the detail route's cat, wrapping report through likeReport.
 */
val likeCat: (AppViewModel, Route) -> ((String) -> Unit) -> Unit = { appViewModel, target ->
    { report ->
        appViewModel.like(
            (target as Route.CatDetail).catId,
            likeReport(report),
        )
    }
}
